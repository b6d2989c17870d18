/*
 * Binds the activity_account_security layout to typed fields, so callers reach its views without
 * looking each one up again. inflate builds the layout and hands its root to bind, and bind can
 * also be called on a view tree built elsewhere. bind resolves all twelve child views by ID in a
 * fixed order and stops at the first one that is absent. Otherwise it passes them, with the
 * ScrollView root, to the private constructor, so every field is set once and is non-null.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Instances come only from bind, because the constructor is private. The public final fields let
 * callers read the views directly but not reassign them.
 */
public final class ActivityAccountSecurityBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, whose return type narrows View to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout rowBoundEmail;

  @NonNull
  public final LinearLayout rowChangePassword;

  @NonNull
  public final LinearLayout rowDeleteAccount;

  @NonNull
  public final LinearLayout rowLoginSession;

  /**
   * Declared as a Button although its name begins with row like the LinearLayout rows. The lookup
   * in bind therefore expects a Button under this ID.
   */
  @NonNull
  public final Button rowLogoutCurrent;

  @NonNull
  public final LinearLayout rowRegionInfo;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPasswordStatus;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvSessionStatus;

  /**
   * Several parameters share a type: five are LinearLayout and five are TextView. Swapping two of
   * them at the call in bind would still compile but would bind the wrong views, so the argument
   * order must follow this parameter order.
   */
  private ActivityAccountSecurityBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout rowBoundEmail, @NonNull LinearLayout rowChangePassword,
      @NonNull LinearLayout rowDeleteAccount, @NonNull LinearLayout rowLoginSession,
      @NonNull Button rowLogoutCurrent, @NonNull LinearLayout rowRegionInfo, @NonNull TextView tvAccount,
      @NonNull TextView tvHint, @NonNull TextView tvPasswordStatus, @NonNull TextView tvRegion,
      @NonNull TextView tvSessionStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.rowBoundEmail = rowBoundEmail;
    this.rowChangePassword = rowChangePassword;
    this.rowDeleteAccount = rowDeleteAccount;
    this.rowLoginSession = rowLoginSession;
    this.rowLogoutCurrent = rowLogoutCurrent;
    this.rowRegionInfo = rowRegionInfo;
    this.tvAccount = tvAccount;
    this.tvHint = tvHint;
    this.tvPasswordStatus = tvPasswordStatus;
    this.tvRegion = tvRegion;
    this.tvSessionStatus = tvSessionStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. parent is still used to build layout params for that root.
    View root = inflater.inflate(R.layout.activity_account_security, parent, false);
    // parent is dereferenced here, so a non-null parent must be supplied whenever attachToParent
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSecurityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's ID.
    int id;
    // Each break skips the return and lands on the throw below, with id still holding the lookup
    // that failed. Lookup order decides which ID is reported: if rowBoundEmail and tvHint are both
    // absent, the message names rowBoundEmail.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the views beneath rootView and yields null when none has the
      // ID. A view of another type under that ID fails with ClassCastException at this assignment.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.rowBoundEmail;
      LinearLayout rowBoundEmail = ViewBindings.findChildViewById(rootView, id);
      if (rowBoundEmail == null) {
        break missingId;
      }

      id = R.id.rowChangePassword;
      LinearLayout rowChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (rowChangePassword == null) {
        break missingId;
      }

      id = R.id.rowDeleteAccount;
      LinearLayout rowDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (rowDeleteAccount == null) {
        break missingId;
      }

      id = R.id.rowLoginSession;
      LinearLayout rowLoginSession = ViewBindings.findChildViewById(rootView, id);
      if (rowLoginSession == null) {
        break missingId;
      }

      id = R.id.rowLogoutCurrent;
      Button rowLogoutCurrent = ViewBindings.findChildViewById(rootView, id);
      if (rowLogoutCurrent == null) {
        break missingId;
      }

      id = R.id.rowRegionInfo;
      LinearLayout rowRegionInfo = ViewBindings.findChildViewById(rootView, id);
      if (rowRegionInfo == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvPasswordStatus;
      TextView tvPasswordStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordStatus == null) {
        break missingId;
      }

      id = R.id.tvRegion;
      TextView tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      id = R.id.tvSessionStatus;
      TextView tvSessionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionStatus == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new ActivityAccountSecurityBinding((ScrollView) rootView, btnBack, rowBoundEmail,
          rowChangePassword, rowDeleteAccount, rowLoginSession, rowLogoutCurrent, rowRegionInfo,
          tvAccount, tvHint, tvPasswordStatus, tvRegion, tvSessionStatus);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
