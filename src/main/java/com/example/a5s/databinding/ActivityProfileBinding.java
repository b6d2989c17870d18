/*
 * Inflates the activity_profile layout, or wraps a tree that was already inflated, and exposes
 * thirteen of its views under a FrameLayout root. These are six LinearLayouts followed by seven
 * TextViews. inflate creates the tree and hands it to bind, which finds each id in a fixed order.
 * bind either constructs the immutable binding or throws a NullPointerException naming the first
 * id it could not find.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * bind is the only caller of the private constructor and calls it only after all thirteen lookups
 * succeed, so every public field is non-null.
 */
@SuppressWarnings("all")
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the layout's root element must be a FrameLayout or a
   * subclass.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is the view found under the id of the same name below the root, fixed when
   * bind runs.
   */
  @NonNull
  public final LinearLayout layoutProfileHeader;

  @NonNull
  public final LinearLayout rowAbout;

  @NonNull
  public final LinearLayout rowAfterSales;

  @NonNull
  public final LinearLayout rowHelpCenter;

  @NonNull
  public final LinearLayout rowMessageCenter;

  @NonNull
  public final LinearLayout rowSettings;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAfterSalesHint;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvToken;

  /**
   * The constructor only assigns fields. Six LinearLayout parameters and then seven TextView
   * parameters share types, so bind must pass them in exactly this order, or the wrong rows and
   * texts get bound without any compile error.
   */
  private ActivityProfileBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutProfileHeader, @NonNull LinearLayout rowAbout,
      @NonNull LinearLayout rowAfterSales, @NonNull LinearLayout rowHelpCenter,
      @NonNull LinearLayout rowMessageCenter, @NonNull LinearLayout rowSettings,
      @NonNull TextView tvAccount, @NonNull TextView tvAfterSalesHint, @NonNull TextView tvAvatar,
      @NonNull TextView tvMode, @NonNull TextView tvName, @NonNull TextView tvRegion,
      @NonNull TextView tvToken) {
    this.rootView = rootView;
    this.layoutProfileHeader = layoutProfileHeader;
    this.rowAbout = rowAbout;
    this.rowAfterSales = rowAfterSales;
    this.rowHelpCenter = rowHelpCenter;
    this.rowMessageCenter = rowMessageCenter;
    this.rowSettings = rowSettings;
    this.tvAccount = tvAccount;
    this.tvAfterSalesHint = tvAfterSalesHint;
    this.tvAvatar = tvAvatar;
    this.tvMode = tvMode;
    this.tvName = tvName;
    this.tvRegion = tvRegion;
    this.tvToken = tvToken;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: binding a tree that contains none of these ids stops here, so the error names
      // layoutProfileHeader.
      id = R.id.layoutProfileHeader;
      LinearLayout layoutProfileHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileHeader == null) {
        break missingId;
      }

      id = R.id.rowAbout;
      LinearLayout rowAbout = ViewBindings.findChildViewById(rootView, id);
      if (rowAbout == null) {
        break missingId;
      }

      id = R.id.rowAfterSales;
      LinearLayout rowAfterSales = ViewBindings.findChildViewById(rootView, id);
      if (rowAfterSales == null) {
        break missingId;
      }

      id = R.id.rowHelpCenter;
      LinearLayout rowHelpCenter = ViewBindings.findChildViewById(rootView, id);
      if (rowHelpCenter == null) {
        break missingId;
      }

      id = R.id.rowMessageCenter;
      LinearLayout rowMessageCenter = ViewBindings.findChildViewById(rootView, id);
      if (rowMessageCenter == null) {
        break missingId;
      }

      id = R.id.rowSettings;
      LinearLayout rowSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowSettings == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvAfterSalesHint;
      TextView tvAfterSalesHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSalesHint == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvMode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvRegion;
      TextView tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      // tvToken is the last lookup. Getting past it means all thirteen ids were found with the
      // expected classes.
      id = R.id.tvToken;
      TextView tvToken = ViewBindings.findChildViewById(rootView, id);
      if (tvToken == null) {
        break missingId;
      }

      // The arguments follow the constructor's order, and the cast requires a FrameLayout root.
      return new ActivityProfileBinding((FrameLayout) rootView, layoutProfileHeader, rowAbout,
          rowAfterSales, rowHelpCenter, rowMessageCenter, rowSettings, tvAccount, tvAfterSalesHint,
          tvAvatar, tvMode, tvName, tvRegion, tvToken);
    }
    // getResourceName gives the id's package:type/name form, so the message names the layout id
    // rather than an int.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull contract of bind and both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
