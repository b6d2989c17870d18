/*
 * Gives typed access to the item_weather_metric_row layout, a LinearLayout root holding a label
 * TextView and a value TextView. bind looks up tvMetricLabel and then tvMetricValue by id and
 * fails on the first one absent. Both inflate overloads funnel into bind after inflating and
 * optionally attaching. The built object keeps the root and both text views as final references.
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

public final class ItemWeatherMetricRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMetricLabel;

  @NonNull
  public final TextView tvMetricValue;

  private ItemWeatherMetricRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvMetricLabel, @NonNull TextView tvMetricValue) {
    this.rootView = rootView;
    this.tvMetricLabel = tvMetricLabel;
    this.tvMetricValue = tvMetricValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWeatherMetricRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ItemWeatherMetricRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; addView below handles it, so bind always sees the
    // same inflated root.
    View root = inflater.inflate(R.layout.item_weather_metric_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the missing id, or ClassCastException if rootView is not a
   * LinearLayout.
   */
  @NonNull
  public static ItemWeatherMetricRowBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // A failed lookup breaks out of this block, skipping construction, with id holding the view
    // that was not found.
    missingId: {
      id = R.id.tvMetricLabel;
      TextView tvMetricLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricLabel == null) {
        break missingId;
      }

      id = R.id.tvMetricValue;
      TextView tvMetricValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricValue == null) {
        break missingId;
      }

      return new ItemWeatherMetricRowBinding((LinearLayout) rootView, tvMetricLabel, tvMetricValue);
    }
    // Resolves the stored id to its resource name, so a row without tvMetricValue reports that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
