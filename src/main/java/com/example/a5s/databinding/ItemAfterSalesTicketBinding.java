/*
 * Binds the after-sales ticket item layout, a LinearLayout holding five TextViews for code,
 * number, product, status and update time. inflate loads R.layout.item_after_sales_ticket and
 * passes the root to bind. bind looks up the five ids in order and either builds the instance or
 * throws naming the first absent one. Callers that hold the binding read and set the texts through
 * the public final fields.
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

public final class ItemAfterSalesTicketBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTicketCode;

  @NonNull
  public final TextView tvTicketNo;

  @NonNull
  public final TextView tvTicketProduct;

  @NonNull
  public final TextView tvTicketStatus;

  @NonNull
  public final TextView tvTicketUpdated;

  private ItemAfterSalesTicketBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTicketCode, @NonNull TextView tvTicketNo,
      @NonNull TextView tvTicketProduct, @NonNull TextView tvTicketStatus,
      @NonNull TextView tvTicketUpdated) {
    this.rootView = rootView;
    this.tvTicketCode = tvTicketCode;
    this.tvTicketNo = tvTicketNo;
    this.tvTicketProduct = tvTicketProduct;
    this.tvTicketStatus = tvTicketStatus;
    this.tvTicketUpdated = tvTicketUpdated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAfterSalesTicketBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not applied; inside a list, the overload
    // with parent and attachToParent false keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAfterSalesTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the item's own root, which bind needs. Attaching, if requested,
    // happens next.
    View root = inflater.inflate(R.layout.item_after_sales_ticket, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAfterSalesTicketBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported below.
    int id;
    // Each lookup stores its id before searching, so a break leaves id pointing at the view that
    // was not found.
    missingId: {
      id = R.id.tvTicketCode;
      // A view under this id that is not a TextView makes the assignment throw ClassCastException.
      TextView tvTicketCode = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketCode == null) {
        break missingId;
      }

      id = R.id.tvTicketNo;
      TextView tvTicketNo = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketNo == null) {
        break missingId;
      }

      id = R.id.tvTicketProduct;
      TextView tvTicketProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketProduct == null) {
        break missingId;
      }

      id = R.id.tvTicketStatus;
      TextView tvTicketStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketStatus == null) {
        break missingId;
      }

      id = R.id.tvTicketUpdated;
      TextView tvTicketUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketUpdated == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemAfterSalesTicketBinding((LinearLayout) rootView, tvTicketCode, tvTicketNo,
          tvTicketProduct, tvTicketStatus, tvTicketUpdated);
    }
    // Converts the failed id into a name such as package:id/tvTicketStatus for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
