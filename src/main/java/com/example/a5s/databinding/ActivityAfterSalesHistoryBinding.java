/*
 * Binds the activity_after_sales_history layout: a ScrollView root, a back ImageView, an
 * emptyAfterSalesTickets TextView and a listAfterSalesTickets LinearLayout. inflate builds the
 * layout and calls bind. bind finds the three children by ID and either builds the object or
 * throws, naming the first child not found.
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

/**
 * Holds final references only; an instance is obtained through bind because the constructor is
 * private.
 */
public final class ActivityAfterSalesHistoryBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView emptyAfterSalesTickets;

  @NonNull
  public final LinearLayout listAfterSalesTickets;

  private ActivityAfterSalesHistoryBinding(@NonNull ScrollView rootView,
      @NonNull ImageView btnBack, @NonNull TextView emptyAfterSalesTickets,
      @NonNull LinearLayout listAfterSalesTickets) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.emptyAfterSalesTickets = emptyAfterSalesTickets;
    this.listAfterSalesTickets = listAfterSalesTickets;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAfterSalesHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAfterSalesHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the returned view; any attaching is done by the
    // addView call below.
    View root = inflater.inflate(R.layout.activity_after_sales_history, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAfterSalesHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's ID.
    int id;
    // On any miss the break lands on the throw with id set; for instance, if
    // emptyAfterSalesTickets is absent, listAfterSalesTickets is never looked up.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.emptyAfterSalesTickets;
      TextView emptyAfterSalesTickets = ViewBindings.findChildViewById(rootView, id);
      if (emptyAfterSalesTickets == null) {
        break missingId;
      }

      id = R.id.listAfterSalesTickets;
      LinearLayout listAfterSalesTickets = ViewBindings.findChildViewById(rootView, id);
      if (listAfterSalesTickets == null) {
        break missingId;
      }

      // The root must itself be a ScrollView or this cast throws ClassCastException.
      return new ActivityAfterSalesHistoryBinding((ScrollView) rootView, btnBack,
          emptyAfterSalesTickets, listAfterSalesTickets);
    }
    // The numeric ID is converted to its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
