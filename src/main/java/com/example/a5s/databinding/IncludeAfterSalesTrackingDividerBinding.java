/*
 * Binds a layout that has no views with ids, so the binding only holds its root view. The inflate
 * overloads load R.layout.include_after_sales_tracking_divider and pass the root to bind, which
 * just wraps it.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.a5s.R;

public final class IncludeAfterSalesTrackingDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private IncludeAfterSalesTrackingDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAfterSalesTrackingDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAfterSalesTrackingDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the divider view itself. The addView below attaches it only when
    // asked.
    View root = inflater.inflate(R.layout.include_after_sales_tracking_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAfterSalesTrackingDividerBinding bind(@NonNull View rootView) {
    // No child lookups would dereference rootView here, so this explicit check is the only thing
    // that rejects a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is kept as a plain View with no cast, so any view type is accepted.
    return new IncludeAfterSalesTrackingDividerBinding(rootView);
  }
}
