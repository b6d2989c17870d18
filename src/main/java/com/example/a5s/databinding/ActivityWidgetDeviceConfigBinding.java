/*
 * Binds the widget device configuration layout, whose root is a FrameLayout. inflate loads
 * R.layout.activity_widget_device_config and hands the root to bind. bind resolves seven views by
 * id: a ListView, a ProgressBar, a LinearLayout and four TextViews. Lookups run in field order,
 * and the first missing id ends binding with an exception naming it, so a returned binding never
 * has a null field.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityWidgetDeviceConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The fields named as buttons are typed TextView, so any view extending TextView, such as a
   * Button, under these ids still binds.
   */
  @NonNull
  public final TextView btnContinueWithoutBinding;

  @NonNull
  public final TextView btnWidgetOemHintDismiss;

  @NonNull
  public final TextView btnWidgetOemHintSettings;

  @NonNull
  public final ListView listDevices;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView tvConfigStatus;

  @NonNull
  public final LinearLayout widgetOemHintBanner;

  /**
   * Called only from bind once every lookup has returned a view, so no argument is null.
   */
  private ActivityWidgetDeviceConfigBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnContinueWithoutBinding, @NonNull TextView btnWidgetOemHintDismiss,
      @NonNull TextView btnWidgetOemHintSettings, @NonNull ListView listDevices,
      @NonNull ProgressBar progressLoading, @NonNull TextView tvConfigStatus,
      @NonNull LinearLayout widgetOemHintBanner) {
    this.rootView = rootView;
    this.btnContinueWithoutBinding = btnContinueWithoutBinding;
    this.btnWidgetOemHintDismiss = btnWidgetOemHintDismiss;
    this.btnWidgetOemHintSettings = btnWidgetOemHintSettings;
    this.listDevices = listDevices;
    this.progressLoading = progressLoading;
    this.tvConfigStatus = tvConfigStatus;
    this.widgetOemHintBanner = widgetOemHintBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root that bind received, which is the view to attach or show.
    return rootView;
  }

  @NonNull
  public static ActivityWidgetDeviceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetDeviceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root rather than the
    // parent. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_widget_device_config, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetDeviceConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so a failed lookup jumps out with the right id. For example,
      // if btnContinueWithoutBinding is absent, no later view is looked up.
      id = R.id.btnContinueWithoutBinding;
      TextView btnContinueWithoutBinding = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueWithoutBinding == null) {
        break missingId;
      }

      id = R.id.btnWidgetOemHintDismiss;
      TextView btnWidgetOemHintDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetOemHintDismiss == null) {
        break missingId;
      }

      id = R.id.btnWidgetOemHintSettings;
      TextView btnWidgetOemHintSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetOemHintSettings == null) {
        break missingId;
      }

      id = R.id.listDevices;
      // The assignment casts the generic result to ListView, so a different view class under this
      // id throws ClassCastException instead of the missing-id error.
      ListView listDevices = ViewBindings.findChildViewById(rootView, id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.tvConfigStatus;
      TextView tvConfigStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigStatus == null) {
        break missingId;
      }

      id = R.id.widgetOemHintBanner;
      LinearLayout widgetOemHintBanner = ViewBindings.findChildViewById(rootView, id);
      if (widgetOemHintBanner == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a FrameLayout, even when all
      // seven children exist.
      return new ActivityWidgetDeviceConfigBinding((FrameLayout) rootView,
          btnContinueWithoutBinding, btnWidgetOemHintDismiss, btnWidgetOemHintSettings, listDevices,
          progressLoading, tvConfigStatus, widgetOemHintBanner);
    }
    // Builds the message from the full resource name of the first missing id, for example one
    // ending in id/listDevices.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
