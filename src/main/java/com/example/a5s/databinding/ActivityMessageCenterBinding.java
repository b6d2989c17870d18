/*
 * Inflates the activity_message_center layout, or wraps a view tree that was already inflated, and
 * holds typed, non-null references to twenty views inside it plus the LinearLayout at its root.
 * The inflate methods build the tree and pass its root to bind. A caller can also call bind
 * directly on a tree it already has. bind finds every view by id and either builds the binding or
 * throws, naming the first id it could not find. All fields are final and set once in the private
 * constructor, so code that holds a binding needs no further null checks.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * The only way to get an instance is through bind, which runs the private constructor after every
 * lookup has returned a view, so no public field can ever be null.
 */
@SuppressWarnings("all")
public final class ActivityMessageCenterBinding implements ViewBinding {
  /**
   * This is the layout's top-level view, returned by getRoot. bind casts the root it receives to
   * LinearLayout, so the layout's root element must be a LinearLayout or a subclass.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field matches a layout id one to one: it is the view that bind found under the id
   * with the same name, and it is fixed from then on.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rowDevice;

  @NonNull
  public final LinearLayout rowSmart;

  @NonNull
  public final LinearLayout rowSystem;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final TextView tvDeviceSummary;

  @NonNull
  public final TextView tvDeviceTitle;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvManage;

  @NonNull
  public final TextView tvReadAll;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvSmartCount;

  @NonNull
  public final TextView tvSmartSummary;

  @NonNull
  public final TextView tvSmartTitle;

  @NonNull
  public final TextView tvSystemCount;

  @NonNull
  public final TextView tvSystemSummary;

  @NonNull
  public final TextView tvSystemTitle;

  /**
   * The constructor only stores its arguments. Most parameters share a type, so the argument order
   * in bind must match this list: two swapped TextViews would still compile but would bind the
   * wrong views.
   */
  private ActivityMessageCenterBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout rowDevice,
      @NonNull LinearLayout rowSmart, @NonNull LinearLayout rowSystem,
      @NonNull RecyclerView rvMessages, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvDeviceCount, @NonNull TextView tvDeviceSummary,
      @NonNull TextView tvDeviceTitle, @NonNull TextView tvEmpty, @NonNull TextView tvManage,
      @NonNull TextView tvReadAll, @NonNull TextView tvSectionTitle,
      @NonNull TextView tvSmartCount, @NonNull TextView tvSmartSummary,
      @NonNull TextView tvSmartTitle, @NonNull TextView tvSystemCount,
      @NonNull TextView tvSystemSummary, @NonNull TextView tvSystemTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.progressBar = progressBar;
    this.rowDevice = rowDevice;
    this.rowSmart = rowSmart;
    this.rowSystem = rowSystem;
    this.rvMessages = rvMessages;
    this.swipeRefresh = swipeRefresh;
    this.tvDeviceCount = tvDeviceCount;
    this.tvDeviceSummary = tvDeviceSummary;
    this.tvDeviceTitle = tvDeviceTitle;
    this.tvEmpty = tvEmpty;
    this.tvManage = tvManage;
    this.tvReadAll = tvReadAll;
    this.tvSectionTitle = tvSectionTitle;
    this.tvSmartCount = tvSmartCount;
    this.tvSmartSummary = tvSmartSummary;
    this.tvSmartTitle = tvSmartTitle;
    this.tvSystemCount = tvSystemCount;
    this.tvSystemSummary = tvSystemSummary;
    this.tvSystemTitle = tvSystemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_message_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageCenterBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Example: if btnBack and progressBar are found but rowDevice is not, id holds
      // R.id.rowDevice when the break leaves the block, and no later ids are looked up.
      id = R.id.rowDevice;
      LinearLayout rowDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowDevice == null) {
        break missingId;
      }

      id = R.id.rowSmart;
      LinearLayout rowSmart = ViewBindings.findChildViewById(rootView, id);
      if (rowSmart == null) {
        break missingId;
      }

      id = R.id.rowSystem;
      LinearLayout rowSystem = ViewBindings.findChildViewById(rootView, id);
      if (rowSystem == null) {
        break missingId;
      }

      // The lookups run from rootView, not from each other. rvMessages and swipeRefresh can be
      // nested in any way in the layout, as long as both ids are present below the root.
      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvDeviceCount;
      TextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tvDeviceSummary;
      TextView tvDeviceSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSummary == null) {
        break missingId;
      }

      id = R.id.tvDeviceTitle;
      TextView tvDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceTitle == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvManage;
      TextView tvManage = ViewBindings.findChildViewById(rootView, id);
      if (tvManage == null) {
        break missingId;
      }

      id = R.id.tvReadAll;
      TextView tvReadAll = ViewBindings.findChildViewById(rootView, id);
      if (tvReadAll == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvSmartCount;
      TextView tvSmartCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartCount == null) {
        break missingId;
      }

      id = R.id.tvSmartSummary;
      TextView tvSmartSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartSummary == null) {
        break missingId;
      }

      id = R.id.tvSmartTitle;
      TextView tvSmartTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSmartTitle == null) {
        break missingId;
      }

      id = R.id.tvSystemCount;
      TextView tvSystemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemCount == null) {
        break missingId;
      }

      id = R.id.tvSystemSummary;
      TextView tvSystemSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemSummary == null) {
        break missingId;
      }

      id = R.id.tvSystemTitle;
      TextView tvSystemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemTitle == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout. The arguments follow the
      // constructor's parameter order one for one.
      return new ActivityMessageCenterBinding((LinearLayout) rootView, btnBack, progressBar,
          rowDevice, rowSmart, rowSystem, rvMessages, swipeRefresh, tvDeviceCount, tvDeviceSummary,
          tvDeviceTitle, tvEmpty, tvManage, tvReadAll, tvSectionTitle, tvSmartCount, tvSmartSummary,
          tvSmartTitle, tvSystemCount, tvSystemSummary, tvSystemTitle);
    }
    // getResourceName turns the int id into its package:type/name form. For the rowDevice case
    // above, the name ends in id/rowDevice, so the message names the layout id rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the @NonNull contract that bind and both
    // inflate methods declare.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
