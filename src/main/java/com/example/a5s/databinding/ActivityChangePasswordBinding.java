/*
 * Gives typed access to the views of the change-password layout, whose root is a ScrollView.
 * inflate creates the tree from R.layout.activity_change_password, adds it to a parent if asked,
 * and calls bind. bind resolves 12 required ids in field order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * All fields are final and set once by the private constructor, which only bind reaches, after
 * every lookup has succeeded.
 */
public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * btnSubmit is typed Button, while the other buttons are ImageButton. The view under this id
   * must be a Button or a subclass.
   */
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final ImageButton btnToggleConfirmPassword;

  @NonNull
  public final ImageButton btnToggleNewPassword;

  @NonNull
  public final ImageButton btnToggleOldPassword;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etOldPassword;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvPasswordRule;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, with non-null views listed in field order, and it stores them unchanged.
   */
  private ActivityChangePasswordBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnSubmit,
      @NonNull ImageButton btnToggleConfirmPassword, @NonNull ImageButton btnToggleNewPassword,
      @NonNull ImageButton btnToggleOldPassword, @NonNull EditText etConfirmPassword,
      @NonNull EditText etNewPassword, @NonNull EditText etOldPassword, @NonNull TextView tvError,
      @NonNull TextView tvPasswordRule, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.btnToggleConfirmPassword = btnToggleConfirmPassword;
    this.btnToggleNewPassword = btnToggleNewPassword;
    this.btnToggleOldPassword = btnToggleOldPassword;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.tvError = tvError;
    this.tvPasswordRule = tvPasswordRule;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. The add happens in the next step, so the view is
    // attached at most once.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // A break jumps past the return with id still holding the failed lookup. If etNewPassword and
    // tvTitle are both absent, etNewPassword is reported because it is checked first.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnToggleConfirmPassword;
      ImageButton btnToggleConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleConfirmPassword == null) {
        break missingId;
      }

      id = R.id.btnToggleNewPassword;
      ImageButton btnToggleNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleNewPassword == null) {
        break missingId;
      }

      id = R.id.btnToggleOldPassword;
      ImageButton btnToggleOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleOldPassword == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etOldPassword;
      EditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvPasswordRule;
      TextView tvPasswordRule = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordRule == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all 12 lookups have succeeded. The cast requires the root to be a
      // ScrollView.
      return new ActivityChangePasswordBinding((ScrollView) rootView, btnBack, btnSubmit,
          btnToggleConfirmPassword, btnToggleNewPassword, btnToggleOldPassword, etConfirmPassword,
          etNewPassword, etOldPassword, tvError, tvPasswordRule, tvSubtitle, tvTitle);
    }
    // getResourceName yields a package:type/entry string, ending in id/etNewPassword in that
    // example, and the exception below stops any binding from being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
