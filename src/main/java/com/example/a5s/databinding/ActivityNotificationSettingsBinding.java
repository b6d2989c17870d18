/*
 * Inflates the activity_notification_settings layout, or wraps a tree that was already inflated,
 * and exposes fifteen of its views as final typed fields under a FrameLayout root. inflate creates
 * the tree and delegates to bind, which finds each view by id in a fixed order. bind constructs
 * the binding only when all fifteen lookups succeed. Otherwise it throws a NullPointerException
 * that names the first missing id. Six row layouts and six PecronsSwitchView instances sit among
 * the fields, and bind checks them in that row-then-switch order.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;
import com.example.a5s.ui.xml.PecronsSwitchView;

/**
 * Construction happens only in bind, after every lookup has returned a view, so every public field
 * is non-null for the life of the instance.
 */
@SuppressWarnings("all")
public final class ActivityNotificationSettingsBinding implements ViewBinding {
  /**
   * bind casts the incoming root to FrameLayout, so this layout's root element must be a
   * FrameLayout or a subclass.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rowDeviceApp;

  @NonNull
  public final LinearLayout rowDeviceEnabled;

  @NonNull
  public final LinearLayout rowSmartApp;

  @NonNull
  public final LinearLayout rowSmartEnabled;

  @NonNull
  public final LinearLayout rowSystemApp;

  @NonNull
  public final LinearLayout rowSystemEnabled;

  /**
   * The six switch fields are typed as PecronsSwitchView, so bind casts each view it finds to that
   * class. Any other widget placed under these ids throws a ClassCastException.
   */
  @NonNull
  public final PecronsSwitchView switchDeviceApp;

  @NonNull
  public final PecronsSwitchView switchDeviceEnabled;

  @NonNull
  public final PecronsSwitchView switchSmartApp;

  @NonNull
  public final PecronsSwitchView switchSmartEnabled;

  @NonNull
  public final PecronsSwitchView switchSystemApp;

  @NonNull
  public final PecronsSwitchView switchSystemEnabled;

  @NonNull
  public final TextView tvSave;

  /**
   * The constructor stores its arguments without checks. The six LinearLayout and six
   * PecronsSwitchView parameters each share a type, so a reordered argument in bind would compile
   * and silently bind the wrong row or switch.
   */
  private ActivityNotificationSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnBack, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout rowDeviceApp, @NonNull LinearLayout rowDeviceEnabled,
      @NonNull LinearLayout rowSmartApp, @NonNull LinearLayout rowSmartEnabled,
      @NonNull LinearLayout rowSystemApp, @NonNull LinearLayout rowSystemEnabled,
      @NonNull PecronsSwitchView switchDeviceApp,
      @NonNull PecronsSwitchView switchDeviceEnabled, @NonNull PecronsSwitchView switchSmartApp,
      @NonNull PecronsSwitchView switchSmartEnabled, @NonNull PecronsSwitchView switchSystemApp,
      @NonNull PecronsSwitchView switchSystemEnabled, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.progressBar = progressBar;
    this.rowDeviceApp = rowDeviceApp;
    this.rowDeviceEnabled = rowDeviceEnabled;
    this.rowSmartApp = rowSmartApp;
    this.rowSmartEnabled = rowSmartEnabled;
    this.rowSystemApp = rowSystemApp;
    this.rowSystemEnabled = rowSystemEnabled;
    this.switchDeviceApp = switchDeviceApp;
    this.switchDeviceEnabled = switchDeviceEnabled;
    this.switchSmartApp = switchSmartApp;
    this.switchSmartEnabled = switchSmartEnabled;
    this.switchSystemApp = switchSystemApp;
    this.switchSystemEnabled = switchSystemEnabled;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_notification_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rowDeviceApp;
      LinearLayout rowDeviceApp = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceApp == null) {
        break missingId;
      }

      id = R.id.rowDeviceEnabled;
      LinearLayout rowDeviceEnabled = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceEnabled == null) {
        break missingId;
      }

      id = R.id.rowSmartApp;
      LinearLayout rowSmartApp = ViewBindings.findChildViewById(rootView, id);
      if (rowSmartApp == null) {
        break missingId;
      }

      // Example: if the lookups succeed up to rowSmartApp but rowSmartEnabled is absent, id is
      // R.id.rowSmartEnabled at the break, and none of the switch ids after it is looked up.
      id = R.id.rowSmartEnabled;
      LinearLayout rowSmartEnabled = ViewBindings.findChildViewById(rootView, id);
      if (rowSmartEnabled == null) {
        break missingId;
      }

      id = R.id.rowSystemApp;
      LinearLayout rowSystemApp = ViewBindings.findChildViewById(rootView, id);
      if (rowSystemApp == null) {
        break missingId;
      }

      id = R.id.rowSystemEnabled;
      LinearLayout rowSystemEnabled = ViewBindings.findChildViewById(rootView, id);
      if (rowSystemEnabled == null) {
        break missingId;
      }

      // Switches are looked up after all six rows. A layout missing both a row and a switch
      // therefore reports the row.
      id = R.id.switchDeviceApp;
      PecronsSwitchView switchDeviceApp = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceApp == null) {
        break missingId;
      }

      id = R.id.switchDeviceEnabled;
      PecronsSwitchView switchDeviceEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceEnabled == null) {
        break missingId;
      }

      id = R.id.switchSmartApp;
      PecronsSwitchView switchSmartApp = ViewBindings.findChildViewById(rootView, id);
      if (switchSmartApp == null) {
        break missingId;
      }

      id = R.id.switchSmartEnabled;
      PecronsSwitchView switchSmartEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchSmartEnabled == null) {
        break missingId;
      }

      id = R.id.switchSystemApp;
      PecronsSwitchView switchSystemApp = ViewBindings.findChildViewById(rootView, id);
      if (switchSystemApp == null) {
        break missingId;
      }

      id = R.id.switchSystemEnabled;
      PecronsSwitchView switchSystemEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchSystemEnabled == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The FrameLayout cast matches the root field's type. The arguments are passed in the same
      // order as the constructor's parameters.
      return new ActivityNotificationSettingsBinding((FrameLayout) rootView, btnBack, progressBar,
          rowDeviceApp, rowDeviceEnabled, rowSmartApp, rowSmartEnabled, rowSystemApp,
          rowSystemEnabled, switchDeviceApp, switchDeviceEnabled, switchSmartApp,
          switchSmartEnabled, switchSystemApp, switchSystemEnabled, tvSave);
    }
    // getResourceName yields the id's package:type/name form, for example a name ending in
    // id/switchSmartApp, so the error names the layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's @NonNull return. A caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
