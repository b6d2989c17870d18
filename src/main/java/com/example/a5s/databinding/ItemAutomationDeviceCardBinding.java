/*
 * Binds the automation device card layout: an online indicator, a check image, a device image, and
 * texts for a shared badge, device name and room, all under a FrameLayout root. inflate loads
 * R.layout.item_automation_device_card and passes the root to bind. bind looks up the six ids in a
 * fixed order and throws naming the first one it cannot find. Otherwise it returns an instance
 * whose fields are never null.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ItemAutomationDeviceCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View dotOnline;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivDeviceImage;

  @NonNull
  public final TextView tvBadgeShared;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvRoom;

  private ItemAutomationDeviceCardBinding(@NonNull FrameLayout rootView, @NonNull View dotOnline,
      @NonNull ImageView ivCheck, @NonNull ImageView ivDeviceImage,
      @NonNull TextView tvBadgeShared, @NonNull TextView tvDeviceName, @NonNull TextView tvRoom) {
    this.rootView = rootView;
    this.dotOnline = dotOnline;
    this.ivCheck = ivCheck;
    this.ivDeviceImage = ivDeviceImage;
    this.tvBadgeShared = tvBadgeShared;
    this.tvDeviceName = tvDeviceName;
    this.tvRoom = tvRoom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutomationDeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent drops the root's layout_ attributes; pass a parent with
    // attachToParent false to keep them without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutomationDeviceCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the return value the card's own root, which bind needs.
    View root = inflater.inflate(R.layout.item_automation_device_card, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutomationDeviceCardBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported below.
    int id;
    // Lookups run in field order. The first null breaks out with id naming that view, and later
    // ids are not checked.
    missingId: {
      id = R.id.dotOnline;
      // dotOnline is typed only as View, so any view type under this id satisfies the lookup,
      // unlike the typed ImageView and TextView fields below.
      View dotOnline = ViewBindings.findChildViewById(rootView, id);
      if (dotOnline == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivDeviceImage;
      ImageView ivDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceImage == null) {
        break missingId;
      }

      id = R.id.tvBadgeShared;
      TextView tvBadgeShared = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeShared == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvRoom;
      TextView tvRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvRoom == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a tree with a different root type throws
      // ClassCastException here.
      return new ItemAutomationDeviceCardBinding((FrameLayout) rootView, dotOnline, ivCheck,
          ivDeviceImage, tvBadgeShared, tvDeviceName, tvRoom);
    }
    // Resolves the failed id to a resource name such as package:id/tvRoom for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
