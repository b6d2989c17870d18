/*
 * Gives typed access to the two required children of the item_scene_action_choice layout, an
 * ImageView and a TextView under a LinearLayout root. Callers either inflate the layout through an
 * inflate overload or wrap an already inflated view with bind. Both paths end in bind, which looks
 * up each id once and fails at once if any is absent. The resulting object keeps the root and both
 * children as final references, so later code reads fields instead of searching the tree again.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ItemSceneActionChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOptionCheck;

  @NonNull
  public final TextView tvOptionLabel;

  private ItemSceneActionChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOptionCheck, @NonNull TextView tvOptionLabel) {
    this.rootView = rootView;
    this.ivOptionCheck = ivOptionCheck;
    this.tvOptionLabel = tvOptionLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneActionChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ItemSceneActionChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater build layout params for the
    // root from parent; the addView below then does any attaching.
    View root = inflater.inflate(R.layout.item_scene_action_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id, in the order ivOptionCheck then
   * tvOptionLabel. Throws ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static ItemSceneActionChoiceBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // A break from this labeled block skips the return and reaches the error path with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.ivOptionCheck;
      ImageView ivOptionCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionCheck == null) {
        break missingId;
      }

      id = R.id.tvOptionLabel;
      TextView tvOptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionLabel == null) {
        break missingId;
      }

      return new ItemSceneActionChoiceBinding((LinearLayout) rootView, ivOptionCheck,
          tvOptionLabel);
    }
    // getResourceName turns the numeric id into its package:type/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
