/*
 * Binds the item_widget_device_config_device layout, a FrameLayout root with five required
 * children: a LinearLayout card, a device ImageView and three TextViews for name, meta text and a
 * bind chip. bind resolves the children in declaration order and stops at the first one missing.
 * No instance exists unless all five were found. The two inflate overloads inflate the layout,
 * attach to parent only when asked, and hand the root to bind. Callers then set the device image
 * and texts through the public final fields and place the FrameLayout returned by getRoot.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Constructed only through bind, so all six references are set once and are non-null.
 */
public final class ItemWidgetDeviceConfigDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cardWidgetDevice;

  @NonNull
  public final ImageView ivWidgetDeviceImage;

  @NonNull
  public final TextView tvWidgetDeviceBindChip;

  @NonNull
  public final TextView tvWidgetDeviceMeta;

  @NonNull
  public final TextView tvWidgetDeviceName;

  private ItemWidgetDeviceConfigDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout cardWidgetDevice, @NonNull ImageView ivWidgetDeviceImage,
      @NonNull TextView tvWidgetDeviceBindChip, @NonNull TextView tvWidgetDeviceMeta,
      @NonNull TextView tvWidgetDeviceName) {
    this.rootView = rootView;
    this.cardWidgetDevice = cardWidgetDevice;
    this.ivWidgetDeviceImage = ivWidgetDeviceImage;
    this.tvWidgetDeviceBindChip = tvWidgetDeviceBindChip;
    this.tvWidgetDeviceMeta = tvWidgetDeviceMeta;
    this.tvWidgetDeviceName = tvWidgetDeviceName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWidgetDeviceConfigDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent when attachToParent is true, since the code calls parent.addView
   * without checking.
   */
  @NonNull
  public static ItemWidgetDeviceConfigDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attach is false, and the following addView
    // does the attaching.
    View root = inflater.inflate(R.layout.item_widget_device_config_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is cardWidgetDevice, ivWidgetDeviceImage, tvWidgetDeviceBindChip,
   * tvWidgetDeviceMeta, tvWidgetDeviceName. If only the last two are absent, the error names
   * tvWidgetDeviceMeta, the first one checked.
   */
  @NonNull
  public static ItemWidgetDeviceConfigDeviceBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // Breaking out of this block carries the failed id forward to build the error message.
    missingId: {
      id = R.id.cardWidgetDevice;
      LinearLayout cardWidgetDevice = ViewBindings.findChildViewById(rootView, id);
      if (cardWidgetDevice == null) {
        break missingId;
      }

      id = R.id.ivWidgetDeviceImage;
      ImageView ivWidgetDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWidgetDeviceImage == null) {
        break missingId;
      }

      id = R.id.tvWidgetDeviceBindChip;
      TextView tvWidgetDeviceBindChip = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetDeviceBindChip == null) {
        break missingId;
      }

      id = R.id.tvWidgetDeviceMeta;
      TextView tvWidgetDeviceMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetDeviceMeta == null) {
        break missingId;
      }

      id = R.id.tvWidgetDeviceName;
      TextView tvWidgetDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetDeviceName == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if bind receives a root of a different
      // type, even after all five lookups succeed.
      return new ItemWidgetDeviceConfigDeviceBinding((FrameLayout) rootView, cardWidgetDevice,
          ivWidgetDeviceImage, tvWidgetDeviceBindChip, tvWidgetDeviceMeta, tvWidgetDeviceName);
    }
    // The failed id is turned into its resource name here, so the exception shows which child view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
