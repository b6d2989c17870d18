/*
 * Gives typed, final references to the views of the widget_device_control layout so callers can
 * read and set them without repeated ID lookups. Either inflate overload builds the view tree and
 * passes its root to bind, or a caller holding an already inflated tree calls bind directly. bind
 * either returns a complete binding or throws, so no field of a returned instance is null. An
 * instance holds nothing but these view references, all tied to the one tree they were resolved
 * from.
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
 * Instances only come from bind, because the constructor is private.
 */
public final class WidgetDeviceControlBinding implements ViewBinding {
  /**
   * Root of the bound tree and the same object as widgetRoot; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnAcSwitch;

  @NonNull
  public final LinearLayout btnDcSwitch;

  @NonNull
  public final LinearLayout btnRefreshContainer;

  @NonNull
  public final ImageView btnRefreshIcon;

  @NonNull
  public final ImageView dotStatus;

  @NonNull
  public final ImageView icAcSwitch;

  @NonNull
  public final ImageView icDcSwitch;

  @NonNull
  public final ProgressBar progressBattery;

  @NonNull
  public final TextView tvAcInPower;

  @NonNull
  public final TextView tvAcOutPower;

  @NonNull
  public final TextView tvAcSwitchLabel;

  @NonNull
  public final TextView tvBatteryPercentSuffix;

  @NonNull
  public final TextView tvBatteryValue;

  @NonNull
  public final TextView tvDcInPower;

  @NonNull
  public final TextView tvDcOutPower;

  @NonNull
  public final TextView tvDcSwitchLabel;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUpdatedAt;

  @NonNull
  public final LinearLayout widgetOpenArea;

  @NonNull
  public final LinearLayout widgetRoot;

  /**
   * Stores each view as given with no checks of its own; bind is the only caller and has already
   * confirmed that every argument is non-null.
   */
  private WidgetDeviceControlBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnAcSwitch,
      @NonNull LinearLayout btnDcSwitch, @NonNull LinearLayout btnRefreshContainer,
      @NonNull ImageView btnRefreshIcon, @NonNull ImageView dotStatus, @NonNull ImageView icAcSwitch,
      @NonNull ImageView icDcSwitch, @NonNull ProgressBar progressBattery,
      @NonNull TextView tvAcInPower, @NonNull TextView tvAcOutPower, @NonNull TextView tvAcSwitchLabel,
      @NonNull TextView tvBatteryPercentSuffix, @NonNull TextView tvBatteryValue,
      @NonNull TextView tvDcInPower, @NonNull TextView tvDcOutPower, @NonNull TextView tvDcSwitchLabel,
      @NonNull TextView tvDeviceName, @NonNull TextView tvStatus, @NonNull TextView tvUpdatedAt,
      @NonNull LinearLayout widgetOpenArea, @NonNull LinearLayout widgetRoot) {
    this.rootView = rootView;
    this.btnAcSwitch = btnAcSwitch;
    this.btnDcSwitch = btnDcSwitch;
    this.btnRefreshContainer = btnRefreshContainer;
    this.btnRefreshIcon = btnRefreshIcon;
    this.dotStatus = dotStatus;
    this.icAcSwitch = icAcSwitch;
    this.icDcSwitch = icDcSwitch;
    this.progressBattery = progressBattery;
    this.tvAcInPower = tvAcInPower;
    this.tvAcOutPower = tvAcOutPower;
    this.tvAcSwitchLabel = tvAcSwitchLabel;
    this.tvBatteryPercentSuffix = tvBatteryPercentSuffix;
    this.tvBatteryValue = tvBatteryValue;
    this.tvDcInPower = tvDcInPower;
    this.tvDcOutPower = tvDcOutPower;
    this.tvDcSwitchLabel = tvDcSwitchLabel;
    this.tvDeviceName = tvDeviceName;
    this.tvStatus = tvStatus;
    this.tvUpdatedAt = tvUpdatedAt;
    this.widgetOpenArea = widgetOpenArea;
    this.widgetRoot = widgetRoot;
  }

  /**
   * Returns the LinearLayout root, as the ViewBinding contract requires, so a caller can attach or
   * show the whole tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static WidgetDeviceControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so the root gets matching layout params; attaching
   * is done separately. A non-null parent is required when attachToParent is true, because addView
   * is called on it.
   */
  @NonNull
  public static WidgetDeviceControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the tree is attached at most once, by
    // the addView below.
    View root = inflater.inflate(R.layout.widget_device_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the child views of an already inflated tree and throws NullPointerException naming
   * the first missing ID. The cast of the root throws ClassCastException if the top view is not a
   * LinearLayout.
   */
  @NonNull
  public static WidgetDeviceControlBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first one missing is reported by its ID.
    int id;
    // break missingId skips the return and falls through to the throw while id still holds the ID
    // that failed. For example, if btnAcSwitch is found but btnDcSwitch is not, id equals
    // R.id.btnDcSwitch when the block is left.
    missingId: {
      id = R.id.btnAcSwitch;
      // findChildViewById looks among the views under rootView, so a view with this ID elsewhere
      // in the window is never picked up.
      LinearLayout btnAcSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnAcSwitch == null) {
        break missingId;
      }

      id = R.id.btnDcSwitch;
      LinearLayout btnDcSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnDcSwitch == null) {
        break missingId;
      }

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

      id = R.id.icAcSwitch;
      ImageView icAcSwitch = ViewBindings.findChildViewById(rootView, id);
      if (icAcSwitch == null) {
        break missingId;
      }

      id = R.id.icDcSwitch;
      ImageView icDcSwitch = ViewBindings.findChildViewById(rootView, id);
      if (icDcSwitch == null) {
        break missingId;
      }

      id = R.id.progressBattery;
      ProgressBar progressBattery = ViewBindings.findChildViewById(rootView, id);
      if (progressBattery == null) {
        break missingId;
      }

      id = R.id.tvAcInPower;
      TextView tvAcInPower = ViewBindings.findChildViewById(rootView, id);
      if (tvAcInPower == null) {
        break missingId;
      }

      id = R.id.tvAcOutPower;
      TextView tvAcOutPower = ViewBindings.findChildViewById(rootView, id);
      if (tvAcOutPower == null) {
        break missingId;
      }

      id = R.id.tvAcSwitchLabel;
      TextView tvAcSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAcSwitchLabel == null) {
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

      id = R.id.tvDcInPower;
      TextView tvDcInPower = ViewBindings.findChildViewById(rootView, id);
      if (tvDcInPower == null) {
        break missingId;
      }

      id = R.id.tvDcOutPower;
      TextView tvDcOutPower = ViewBindings.findChildViewById(rootView, id);
      if (tvDcOutPower == null) {
        break missingId;
      }

      id = R.id.tvDcSwitchLabel;
      TextView tvDcSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDcSwitchLabel == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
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

      id = R.id.widgetOpenArea;
      LinearLayout widgetOpenArea = ViewBindings.findChildViewById(rootView, id);
      if (widgetOpenArea == null) {
        break missingId;
      }

      // The root is used as widgetRoot directly rather than looked up by ID.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      // rootView and widgetRoot receive the same object, so either field reaches the top
      // LinearLayout.
      return new WidgetDeviceControlBinding((LinearLayout) rootView, btnAcSwitch, btnDcSwitch,
          btnRefreshContainer, btnRefreshIcon, dotStatus, icAcSwitch, icDcSwitch, progressBattery,
          tvAcInPower, tvAcOutPower, tvAcSwitchLabel, tvBatteryPercentSuffix, tvBatteryValue,
          tvDcInPower, tvDcOutPower, tvDcSwitchLabel, tvDeviceName, tvStatus, tvUpdatedAt,
          widgetOpenArea, widgetRoot);
    }
    // getResourceName returns the full package:type/entry name, so the message shows exactly which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here surfaces a layout mismatch at bind time, instead of as a null dereference later
    // in code that uses the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
