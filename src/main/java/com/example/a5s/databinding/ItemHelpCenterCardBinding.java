/*
 * Wraps item_help_center_card: a FrameLayout root with one FrameLayout child and one TextView
 * child, both located by id in bind. Each inflate overload creates the tree and delegates to bind,
 * so callers get the same missing-view check whether they inflate a fresh view or bind an existing
 * one.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ItemHelpCenterCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnRemoveHelpCenterCard;

  @NonNull
  public final TextView tvHelpCenterTitle;

  /**
   * Only bind calls this, and only after both lookups have returned non-null.
   */
  private ItemHelpCenterCardBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout btnRemoveHelpCenterCard, @NonNull TextView tvHelpCenterTitle) {
    this.rootView = rootView;
    this.btnRemoveHelpCenterCard = btnRemoveHelpCenterCard;
    this.tvHelpCenterTitle = tvHelpCenterTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpCenterCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true requires a non-null parent, because the view is attached by
   * addView after inflation rather than by the inflater.
   */
  @NonNull
  public static ItemHelpCenterCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_help_center_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpCenterCardBinding bind(@NonNull View rootView) {
    int id;
    // When a lookup returns null, the break skips the constructor and lands at the throw, with id
    // still set to the id that failed.
    missingId: {
      id = R.id.btnRemoveHelpCenterCard;
      FrameLayout btnRemoveHelpCenterCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveHelpCenterCard == null) {
        break missingId;
      }

      id = R.id.tvHelpCenterTitle;
      TextView tvHelpCenterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpCenterTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root class fails here.
      return new ItemHelpCenterCardBinding((FrameLayout) rootView, btnRemoveHelpCenterCard,
          tvHelpCenterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
