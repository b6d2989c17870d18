/*
 * Wraps item_panel_dialog_option, a LinearLayout root holding an ImageView and a TextView found by
 * id. Inflate builds the tree and hands it to bind, which either returns a binding with both views
 * set or throws, naming the missing id.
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

public final class ItemPanelDialogOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvOptionTitle;

  private ItemPanelDialogOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSelected, @NonNull TextView tvOptionTitle) {
    this.rootView = rootView;
    this.ivSelected = ivSelected;
    this.tvOptionTitle = tvOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPanelDialogOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because attaching is done by addView on
   * it after inflation rather than by the inflater.
   */
  @NonNull
  public static ItemPanelDialogOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_panel_dialog_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPanelDialogOptionBinding bind(@NonNull View rootView) {
    int id;
    // IvSelected is checked before tvOptionTitle, so it is the one named when both are missing.
    missingId: {
      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      TextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout means this binding works only with layouts whose root is
      // of that class; any other root throws ClassCastException.
      return new ItemPanelDialogOptionBinding((LinearLayout) rootView, ivSelected, tvOptionTitle);
    }
    // The message carries the resource name of the id that was last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
