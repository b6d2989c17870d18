/*
 * Binds the item_weather_card layout, a FrameLayout root holding a remove button (also a
 * FrameLayout) and three TextViews for location, summary and temperature. bind looks up the four
 * children in a fixed order: btnRemoveWeatherCard, tvWeatherLocation, tvWeatherSummary,
 * tvWeatherTemp. The first absent one aborts with an exception that names it. The inflate
 * overloads inflate the layout, optionally add it to parent, and then call bind, so both ways of
 * obtaining an instance enforce the same checks. Callers then read the public final fields, and
 * getRoot returns the FrameLayout.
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

/**
 * The private constructor means every instance passed bind's checks, so no field needs a null
 * test.
 */
public final class ItemWeatherCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnRemoveWeatherCard;

  @NonNull
  public final TextView tvWeatherLocation;

  @NonNull
  public final TextView tvWeatherSummary;

  @NonNull
  public final TextView tvWeatherTemp;

  private ItemWeatherCardBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout btnRemoveWeatherCard, @NonNull TextView tvWeatherLocation,
      @NonNull TextView tvWeatherSummary, @NonNull TextView tvWeatherTemp) {
    this.rootView = rootView;
    this.btnRemoveWeatherCard = btnRemoveWeatherCard;
    this.tvWeatherLocation = tvWeatherLocation;
    this.tvWeatherSummary = tvWeatherSummary;
    this.tvWeatherTemp = tvWeatherTemp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWeatherCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because addView is called on parent
   * unconditionally in that case.
   */
  @NonNull
  public static ItemWeatherCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but not attaching lets the inflater size the root from parent's layout params
    // before the optional addView.
    View root = inflater.inflate(R.layout.item_weather_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a FrameLayout for the final cast to succeed; otherwise construction throws
   * ClassCastException after all four lookups pass.
   */
  @NonNull
  public static ItemWeatherCardBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // A break from this labeled block means a lookup failed; the normal exit is the return inside
    // it.
    missingId: {
      id = R.id.btnRemoveWeatherCard;
      FrameLayout btnRemoveWeatherCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveWeatherCard == null) {
        break missingId;
      }

      id = R.id.tvWeatherLocation;
      TextView tvWeatherLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherLocation == null) {
        break missingId;
      }

      id = R.id.tvWeatherSummary;
      TextView tvWeatherSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherSummary == null) {
        break missingId;
      }

      id = R.id.tvWeatherTemp;
      TextView tvWeatherTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherTemp == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views.
      return new ItemWeatherCardBinding((FrameLayout) rootView, btnRemoveWeatherCard,
          tvWeatherLocation, tvWeatherSummary, tvWeatherTemp);
    }
    // For example, a card layout missing both tvWeatherSummary and tvWeatherTemp reports
    // tvWeatherSummary, since it is checked third and tvWeatherTemp fourth.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
