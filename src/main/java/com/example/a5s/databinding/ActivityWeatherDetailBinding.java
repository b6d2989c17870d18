/*
 * Binds the weather detail layout. The inflate overloads load R.layout.activity_weather_detail and
 * pass its root to bind. bind resolves two ImageViews and eight TextViews by id and stores them as
 * final fields. A missing id stops binding with an exception naming it, and a root that is not a
 * ScrollView fails on the cast. As a result, a returned instance always has every field set.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityWeatherDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnSwitchLocation;

  @NonNull
  public final TextView tvAqi;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvPm25;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvUvIndex;

  @NonNull
  public final TextView tvWindLevel;

  /**
   * Reached only from bind after all ten lookups have succeeded.
   */
  private ActivityWeatherDetailBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnSwitchLocation, @NonNull TextView tvAqi, @NonNull TextView tvHumidity,
      @NonNull TextView tvLocation, @NonNull TextView tvPm25, @NonNull TextView tvSummary,
      @NonNull TextView tvTemperature, @NonNull TextView tvUvIndex, @NonNull TextView tvWindLevel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSwitchLocation = btnSwitchLocation;
    this.tvAqi = tvAqi;
    this.tvHumidity = tvHumidity;
    this.tvLocation = tvLocation;
    this.tvPm25 = tvPm25;
    this.tvSummary = tvSummary;
    this.tvTemperature = tvTemperature;
    this.tvUvIndex = tvUvIndex;
    this.tvWindLevel = tvWindLevel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeatherDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout params come from no container, and the caller attaches
    // the view through getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeatherDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns this layout's root, not the parent. The
    // optional attach below needs a non-null parent, or it throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_weather_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeatherDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Because each step writes id before its lookup, the exception names the first absent view
      // in this order. For example, tvAqi is reported rather than tvHumidity if both are missing.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSwitchLocation;
      ImageView btnSwitchLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchLocation == null) {
        break missingId;
      }

      id = R.id.tvAqi;
      // The generic lookup is cast to TextView on assignment, so a view of another class under
      // this id throws ClassCastException rather than the missing-id error.
      TextView tvAqi = ViewBindings.findChildViewById(rootView, id);
      if (tvAqi == null) {
        break missingId;
      }

      id = R.id.tvHumidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvPm25;
      TextView tvPm25 = ViewBindings.findChildViewById(rootView, id);
      if (tvPm25 == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tvTemperature;
      TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperature == null) {
        break missingId;
      }

      id = R.id.tvUvIndex;
      TextView tvUvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvUvIndex == null) {
        break missingId;
      }

      id = R.id.tvWindLevel;
      TextView tvWindLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvWindLevel == null) {
        break missingId;
      }

      // The ScrollView cast of the root is checked only here, after all children have been found.
      return new ActivityWeatherDetailBinding((ScrollView) rootView, btnBack, btnSwitchLocation,
          tvAqi, tvHumidity, tvLocation, tvPm25, tvSummary, tvTemperature, tvUvIndex, tvWindLevel);
    }
    // The numeric id is turned into its full resource name so the message is readable. For
    // example, it ends in id/tvPm25 when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
