/*
 * Binds the display-mode setting layout: a LinearLayout root holding a title, an options
 * container, and card and list option texts, each reachable as a public field. Both inflate
 * overloads read R.layout.layout_device_display_mode_setting and end in bind. Bind finds the four
 * children by id and either builds the binding or throws, naming the first id it could not find.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class LayoutDeviceDisplayModeSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutDisplayModeOptions;

  @NonNull
  public final TextView optionCardDisplay;

  @NonNull
  public final TextView optionListDisplay;

  @NonNull
  public final TextView tvDisplayModeTitle;

  private LayoutDeviceDisplayModeSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutDisplayModeOptions, @NonNull TextView optionCardDisplay,
      @NonNull TextView optionListDisplay, @NonNull TextView tvDisplayModeTitle) {
    this.rootView = rootView;
    this.layoutDisplayModeOptions = layoutDisplayModeOptions;
    this.optionCardDisplay = optionCardDisplay;
    this.optionListDisplay = optionListDisplay;
    this.tvDisplayModeTitle = tvDisplayModeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceDisplayModeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added to parent after inflation, so parent must not be
   * null then; when it is false, parent only shapes the root's layout params.
   */
  @NonNull
  public static LayoutDeviceDisplayModeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_device_display_mode_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceDisplayModeSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If optionListDisplay were missing, layoutDisplayModeOptions and optionCardDisplay would be
    // found, id would hold R.id.optionListDisplay at the break, and tvDisplayModeTitle would never
    // be searched.
    missingId: {
      id = R.id.layoutDisplayModeOptions;
      LinearLayout layoutDisplayModeOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplayModeOptions == null) {
        break missingId;
      }

      id = R.id.optionCardDisplay;
      TextView optionCardDisplay = ViewBindings.findChildViewById(rootView, id);
      if (optionCardDisplay == null) {
        break missingId;
      }

      id = R.id.optionListDisplay;
      TextView optionListDisplay = ViewBindings.findChildViewById(rootView, id);
      if (optionListDisplay == null) {
        break missingId;
      }

      id = R.id.tvDisplayModeTitle;
      TextView tvDisplayModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayModeTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type fails here with
      // ClassCastException even after all four children were found.
      return new LayoutDeviceDisplayModeSettingBinding((LinearLayout) rootView,
          layoutDisplayModeOptions, optionCardDisplay, optionListDisplay, tvDisplayModeTitle);
    }
    // Converts the saved int id into its resource name, so the exception message reads as the id's
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
