/*
 * Binds the item_scene_device_action_row layout, a LinearLayout root with a chevron ImageView, a
 * title TextView and a value TextView. Every path that produces an instance runs through bind,
 * which looks up ivChevron, tvTitle and tvValue in that order. The first missing id aborts with
 * NullPointerException, and only a full set of three reaches the private constructor. Fields are
 * public and final, so callers set text or images on the children directly, and the references
 * never change after construction.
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

/**
 * Exposes the root only through getRoot, typed as LinearLayout, while the three children are
 * public fields.
 */
public final class ItemSceneDeviceActionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChevron;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private ItemSceneDeviceActionRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivChevron, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.ivChevron = ivChevron;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneDeviceActionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is needed whenever attachToParent is true, since addView is called on it
   * without a check.
   */
  @NonNull
  public static ItemSceneDeviceActionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses false for attach, and attachToParent only decides whether addView runs
    // afterwards.
    View root = inflater.inflate(R.layout.item_scene_device_action_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If rootView holds the required ids but is not itself a LinearLayout, the lookups succeed and
   * the cast at construction throws ClassCastException.
   */
  @NonNull
  public static ItemSceneDeviceActionRowBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // A break here carries the failing id to the code after the block, which turns it into an
    // error.
    missingId: {
      id = R.id.ivChevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new ItemSceneDeviceActionRowBinding((LinearLayout) rootView, ivChevron, tvTitle,
          tvValue);
    }
    // For example, a row layout without tvValue passes the first two checks and then reports
    // tvValue's resource name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
