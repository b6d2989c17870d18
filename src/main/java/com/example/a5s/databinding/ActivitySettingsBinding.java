/*
 * Wraps the settings screen's layout so callers reach its views through typed final fields instead
 * of repeated findViewById calls. Both inflate overloads load R.layout.activity_settings and pass
 * the root to bind. Callers can also call bind directly on a view inflated elsewhere. bind looks
 * up every required child by id in a fixed order and builds the object through the private
 * constructor. A missing child stops binding with an exception naming its id, so a returned
 * instance always holds non-null references that never change afterwards.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;
import com.example.a5s.ui.xml.PecronsSwitchView;

/**
 * Instances come only from bind or the inflate overloads, because the constructor is private.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout rowAppNotification;

  @NonNull
  public final LinearLayout rowClearCache;

  @NonNull
  public final LinearLayout rowCo2Factor;

  @NonNull
  public final LinearLayout rowCurrencyUnit;

  @NonNull
  public final LinearLayout rowDarkMode;

  @NonNull
  public final LinearLayout rowDeviceDetailRefreshTime;

  @NonNull
  public final LinearLayout rowEarningFactor;

  @NonNull
  public final LinearLayout rowHomeCardRefreshTime;

  @NonNull
  public final LinearLayout rowHomePanelMode;

  @NonNull
  public final LinearLayout rowLanguage;

  @NonNull
  public final LinearLayout rowPersonalInfo;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowRuntimeLogs;

  @NonNull
  public final LinearLayout rowTempUnit;

  @NonNull
  public final PecronsSwitchView switchHomePanelMode;

  @NonNull
  public final TextView tvCacheValue;

  @NonNull
  public final TextView tvCo2FactorValue;

  @NonNull
  public final TextView tvCollectionList;

  @NonNull
  public final TextView tvCurrencyUnitValue;

  @NonNull
  public final TextView tvDarkModeValue;

  @NonNull
  public final TextView tvDeviceDetailRefreshValue;

  @NonNull
  public final TextView tvEarningFactorValue;

  @NonNull
  public final TextView tvHomeCardRefreshValue;

  @NonNull
  public final TextView tvLanguageValue;

  @NonNull
  public final TextView tvTempUnitValue;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null.
   * The parameter order must match the argument order at that single call site.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout rowAppNotification, @NonNull LinearLayout rowClearCache,
      @NonNull LinearLayout rowCo2Factor, @NonNull LinearLayout rowCurrencyUnit,
      @NonNull LinearLayout rowDarkMode, @NonNull LinearLayout rowDeviceDetailRefreshTime,
      @NonNull LinearLayout rowEarningFactor, @NonNull LinearLayout rowHomeCardRefreshTime,
      @NonNull LinearLayout rowHomePanelMode, @NonNull LinearLayout rowLanguage,
      @NonNull LinearLayout rowPersonalInfo, @NonNull LinearLayout rowPrivacyPolicy,
      @NonNull LinearLayout rowRuntimeLogs, @NonNull LinearLayout rowTempUnit,
      @NonNull PecronsSwitchView switchHomePanelMode, @NonNull TextView tvCacheValue,
      @NonNull TextView tvCo2FactorValue, @NonNull TextView tvCollectionList,
      @NonNull TextView tvCurrencyUnitValue, @NonNull TextView tvDarkModeValue,
      @NonNull TextView tvDeviceDetailRefreshValue, @NonNull TextView tvEarningFactorValue,
      @NonNull TextView tvHomeCardRefreshValue, @NonNull TextView tvLanguageValue,
      @NonNull TextView tvTempUnitValue) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.rowAppNotification = rowAppNotification;
    this.rowClearCache = rowClearCache;
    this.rowCo2Factor = rowCo2Factor;
    this.rowCurrencyUnit = rowCurrencyUnit;
    this.rowDarkMode = rowDarkMode;
    this.rowDeviceDetailRefreshTime = rowDeviceDetailRefreshTime;
    this.rowEarningFactor = rowEarningFactor;
    this.rowHomeCardRefreshTime = rowHomeCardRefreshTime;
    this.rowHomePanelMode = rowHomePanelMode;
    this.rowLanguage = rowLanguage;
    this.rowPersonalInfo = rowPersonalInfo;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowRuntimeLogs = rowRuntimeLogs;
    this.rowTempUnit = rowTempUnit;
    this.switchHomePanelMode = switchHomePanelMode;
    this.tvCacheValue = tvCacheValue;
    this.tvCo2FactorValue = tvCo2FactorValue;
    this.tvCollectionList = tvCollectionList;
    this.tvCurrencyUnitValue = tvCurrencyUnitValue;
    this.tvDarkModeValue = tvDarkModeValue;
    this.tvDeviceDetailRefreshValue = tvDeviceDetailRefreshValue;
    this.tvEarningFactorValue = tvEarningFactorValue;
    this.tvHomeCardRefreshValue = tvHomeCardRefreshValue;
    this.tvLanguageValue = tvLanguageValue;
    this.tvTempUnitValue = tvTempUnitValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same object that was passed to bind, so the binding and the layout root are one
    // view hierarchy, not a copy.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout params are not resolved against any container, and the
    // caller must attach the view itself, for example via getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, so that inflate returns
    // this layout's own root rather than the parent. The parent is still passed so its layout
    // params apply, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true. A null parent throws
      // NullPointerException here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still holding the failing id. The block ends in a return, so control leaves it only through
    // a break.
    missingId: {
      // Each step writes id before its lookup, so a null result is reported under exactly this id.
      // Lookups stop at the first miss: if both rowClearCache and tvLanguageValue were absent,
      // only rowClearCache would be named.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.rowAppNotification;
      LinearLayout rowAppNotification = ViewBindings.findChildViewById(rootView, id);
      if (rowAppNotification == null) {
        break missingId;
      }

      id = R.id.rowClearCache;
      LinearLayout rowClearCache = ViewBindings.findChildViewById(rootView, id);
      if (rowClearCache == null) {
        break missingId;
      }

      id = R.id.rowCo2Factor;
      LinearLayout rowCo2Factor = ViewBindings.findChildViewById(rootView, id);
      if (rowCo2Factor == null) {
        break missingId;
      }

      id = R.id.rowCurrencyUnit;
      LinearLayout rowCurrencyUnit = ViewBindings.findChildViewById(rootView, id);
      if (rowCurrencyUnit == null) {
        break missingId;
      }

      id = R.id.rowDarkMode;
      LinearLayout rowDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (rowDarkMode == null) {
        break missingId;
      }

      id = R.id.rowDeviceDetailRefreshTime;
      LinearLayout rowDeviceDetailRefreshTime = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceDetailRefreshTime == null) {
        break missingId;
      }

      id = R.id.rowEarningFactor;
      LinearLayout rowEarningFactor = ViewBindings.findChildViewById(rootView, id);
      if (rowEarningFactor == null) {
        break missingId;
      }

      id = R.id.rowHomeCardRefreshTime;
      LinearLayout rowHomeCardRefreshTime = ViewBindings.findChildViewById(rootView, id);
      if (rowHomeCardRefreshTime == null) {
        break missingId;
      }

      id = R.id.rowHomePanelMode;
      LinearLayout rowHomePanelMode = ViewBindings.findChildViewById(rootView, id);
      if (rowHomePanelMode == null) {
        break missingId;
      }

      id = R.id.rowLanguage;
      LinearLayout rowLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rowLanguage == null) {
        break missingId;
      }

      id = R.id.rowPersonalInfo;
      LinearLayout rowPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (rowPersonalInfo == null) {
        break missingId;
      }

      id = R.id.rowPrivacyPolicy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.rowRuntimeLogs;
      LinearLayout rowRuntimeLogs = ViewBindings.findChildViewById(rootView, id);
      if (rowRuntimeLogs == null) {
        break missingId;
      }

      id = R.id.rowTempUnit;
      LinearLayout rowTempUnit = ViewBindings.findChildViewById(rootView, id);
      if (rowTempUnit == null) {
        break missingId;
      }

      id = R.id.switchHomePanelMode;
      // findChildViewById is generic, so this assignment casts to PecronsSwitchView. A view of
      // another class under this id throws ClassCastException rather than the missing-id
      // exception.
      PecronsSwitchView switchHomePanelMode = ViewBindings.findChildViewById(rootView, id);
      if (switchHomePanelMode == null) {
        break missingId;
      }

      id = R.id.tvCacheValue;
      TextView tvCacheValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheValue == null) {
        break missingId;
      }

      id = R.id.tvCo2FactorValue;
      TextView tvCo2FactorValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCo2FactorValue == null) {
        break missingId;
      }

      id = R.id.tvCollectionList;
      TextView tvCollectionList = ViewBindings.findChildViewById(rootView, id);
      if (tvCollectionList == null) {
        break missingId;
      }

      id = R.id.tvCurrencyUnitValue;
      TextView tvCurrencyUnitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyUnitValue == null) {
        break missingId;
      }

      id = R.id.tvDarkModeValue;
      TextView tvDarkModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDarkModeValue == null) {
        break missingId;
      }

      id = R.id.tvDeviceDetailRefreshValue;
      TextView tvDeviceDetailRefreshValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceDetailRefreshValue == null) {
        break missingId;
      }

      id = R.id.tvEarningFactorValue;
      TextView tvEarningFactorValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningFactorValue == null) {
        break missingId;
      }

      id = R.id.tvHomeCardRefreshValue;
      TextView tvHomeCardRefreshValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeCardRefreshValue == null) {
        break missingId;
      }

      id = R.id.tvLanguageValue;
      TextView tvLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageValue == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all 26 children were found.
      id = R.id.tvTempUnitValue;
      TextView tvTempUnitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTempUnitValue == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView. Any other root class throws
      // ClassCastException here, even though every child was found.
      return new ActivitySettingsBinding((ScrollView) rootView, btnBack, rowAppNotification,
          rowClearCache, rowCo2Factor, rowCurrencyUnit, rowDarkMode, rowDeviceDetailRefreshTime,
          rowEarningFactor, rowHomeCardRefreshTime, rowHomePanelMode, rowLanguage, rowPersonalInfo,
          rowPrivacyPolicy, rowRuntimeLogs, rowTempUnit, switchHomePanelMode, tvCacheValue,
          tvCo2FactorValue, tvCollectionList, tvCurrencyUnitValue, tvDarkModeValue,
          tvDeviceDetailRefreshValue, tvEarningFactorValue, tvHomeCardRefreshValue,
          tvLanguageValue, tvTempUnitValue);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a missing
    // btnBack yields a name ending in id/btnBack in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null makes a layout that lost a required view fail at
    // bind time, not at some later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
