/*
 * Binds the widget_device_status_small layout to typed, final view references. inflate builds the
 * tree and passes its root to bind, or a caller passes an existing tree to bind directly. bind
 * returns only when every required child is found, so a returned binding holds no null view;
 * otherwise it throws and names the missing ID.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Holds the same views as the medium variant and differs only in the layout resource that inflate
 * loads.
 */
public final class WidgetDeviceStatusSmallBinding implements ViewBinding {
  /**
   * The root of the bound tree, the same object held in widgetRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnRefreshContainer;

  @NonNull
  public final ImageView btnRefreshIcon;

  @NonNull
  public final ImageView dotStatus;

  @NonNull
  public final ProgressBar progressBattery;

  @NonNull
  public final TextView tvBatteryCaption;

  @NonNull
  public final TextView tvBatteryPercentSuffix;

  @NonNull
  public final TextView tvBatteryValue;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvRefreshLabel;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUpdatedAt;

  @NonNull
  public final LinearLayout widgetRoot;

  /**
   * Only bind constructs an instance, after confirming that every view argument is non-null.
   */
  private WidgetDeviceStatusSmallBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnRefreshContainer, @NonNull ImageView btnRefreshIcon,
      @NonNull ImageView dotStatus, @NonNull ProgressBar progressBattery,
      @NonNull TextView tvBatteryCaption, @NonNull TextView tvBatteryPercentSuffix,
      @NonNull TextView tvBatteryValue, @NonNull TextView tvDeviceName,
      @NonNull TextView tvRefreshLabel, @NonNull TextView tvStatus, @NonNull TextView tvUpdatedAt,
      @NonNull LinearLayout widgetRoot) {
    this.rootView = rootView;
    this.btnRefreshContainer = btnRefreshContainer;
    this.btnRefreshIcon = btnRefreshIcon;
    this.dotStatus = dotStatus;
    this.progressBattery = progressBattery;
    this.tvBatteryCaption = tvBatteryCaption;
    this.tvBatteryPercentSuffix = tvBatteryPercentSuffix;
    this.tvBatteryValue = tvBatteryValue;
    this.tvDeviceName = tvDeviceName;
    this.tvRefreshLabel = tvRefreshLabel;
    this.tvStatus = tvStatus;
    this.tvUpdatedAt = tvUpdatedAt;
    this.widgetRoot = widgetRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no container layout params applied to the root.
   */
  @NonNull
  public static WidgetDeviceStatusSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params to the inflater; when attachToParent is true it must be
   * non-null, since addView is then called on it.
   */
  @NonNull
  public static WidgetDeviceStatusSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the root is attached only by the addView below, never twice.
    View root = inflater.inflate(R.layout.widget_device_status_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException for the first child ID not found, and with ClassCastException
   * if the root view is not a LinearLayout.
   */
  @NonNull
  public static WidgetDeviceStatusSmallBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first one missing is reported by its ID.
    int id;
    // A break leaves this block with id holding the failed ID. For example, if dotStatus is
    // absent, the lookups stop there, and the message names R.id.dotStatus without progressBattery
    // or later IDs being tried.
    missingId: {
      id = R.id.btnRefreshContainer;
      LinearLayout btnRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshContainer == null) {
        break missingId;
      }

      id = R.id.btnRefreshIcon;
      ImageView btnRefreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshIcon == null) {
        break missingId;
      }

      id = R.id.dotStatus;
      ImageView dotStatus = ViewBindings.findChildViewById(rootView, id);
      if (dotStatus == null) {
        break missingId;
      }

      id = R.id.progressBattery;
      ProgressBar progressBattery = ViewBindings.findChildViewById(rootView, id);
      if (progressBattery == null) {
        break missingId;
      }

      id = R.id.tvBatteryCaption;
      TextView tvBatteryCaption = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryCaption == null) {
        break missingId;
      }

      id = R.id.tvBatteryPercentSuffix;
      TextView tvBatteryPercentSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryPercentSuffix == null) {
        break missingId;
      }

      id = R.id.tvBatteryValue;
      TextView tvBatteryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryValue == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvRefreshLabel;
      TextView tvRefreshLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshLabel == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvUpdatedAt;
      TextView tvUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatedAt == null) {
        break missingId;
      }

      // The root itself becomes widgetRoot rather than being searched for by ID.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      return new WidgetDeviceStatusSmallBinding((LinearLayout) rootView, btnRefreshContainer,
          btnRefreshIcon, dotStatus, progressBattery, tvBatteryCaption, tvBatteryPercentSuffix,
          tvBatteryValue, tvDeviceName, tvRefreshLabel, tvStatus, tvUpdatedAt, widgetRoot);
    }
    // getResourceName turns the numeric id into its package:id/entry name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
