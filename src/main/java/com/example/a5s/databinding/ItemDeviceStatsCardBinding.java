/*
 * Wraps the item_device_stats_card layout and exposes its FrameLayout root and two identified
 * children. Inflate creates the view tree, and bind looks up btnRemoveDeviceStatsCard and then
 * tvStatsTitle, throwing a NullPointerException that names the first absent id.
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

public final class ItemDeviceStatsCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnRemoveDeviceStatsCard;

  @NonNull
  public final TextView tvStatsTitle;

  /**
   * Private, so a constructed instance always carries both children non-null, as checked in bind.
   */
  private ItemDeviceStatsCardBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout btnRemoveDeviceStatsCard, @NonNull TextView tvStatsTitle) {
    this.rootView = rootView;
    this.btnRemoveDeviceStatsCard = btnRemoveDeviceStatsCard;
    this.tvStatsTitle = tvStatsTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceStatsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceStatsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the inflated root as the return value. When attachment is requested
    // it happens through addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_device_stats_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceStatsCardBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides what is reported: if both views are missing, only
    // btnRemoveDeviceStatsCard is named.
    missingId: {
      id = R.id.btnRemoveDeviceStatsCard;
      FrameLayout btnRemoveDeviceStatsCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveDeviceStatsCard == null) {
        break missingId;
      }

      id = R.id.tvStatsTitle;
      TextView tvStatsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsTitle == null) {
        break missingId;
      }

      return new ItemDeviceStatsCardBinding((FrameLayout) rootView, btnRemoveDeviceStatsCard,
          tvStatsTitle);
    }
    // GetResourceName turns the int id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
