/*
 * Inflates the activity_password_login layout, or wraps a tree that was already inflated, and
 * holds eight typed views beneath a LinearLayout root. inflate builds the tree and passes it to
 * bind. bind finds each id in order and builds the binding only if all eight are present,
 * otherwise it throws a NullPointerException naming the first one missing.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * The private constructor is reached only from bind after all lookups succeed, so no public field
 * can be null.
 */
@SuppressWarnings("all")
public final class ActivityPasswordLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView tvAccountValue;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvPasswordRule;

  @NonNull
  public final TextView tvPasswordTitle;

  /**
   * Four TextView parameters come last in a row, so the argument order in bind must match exactly.
   * Swapping any two would still compile but bind the wrong text views.
   */
  private ActivityPasswordLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnComplete, @NonNull ImageButton btnTogglePassword,
      @NonNull EditText etPassword, @NonNull TextView tvAccountValue, @NonNull TextView tvError,
      @NonNull TextView tvPasswordRule, @NonNull TextView tvPasswordTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnComplete = btnComplete;
    this.btnTogglePassword = btnTogglePassword;
    this.etPassword = etPassword;
    this.tvAccountValue = tvAccountValue;
    this.tvError = tvError;
    this.tvPasswordRule = tvPasswordRule;
    this.tvPasswordTitle = tvPasswordTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_password_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordLoginBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnComplete;
      Button btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      ImageButton btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      // etPassword must be an EditText or a subclass. Any other view under this id throws a
      // ClassCastException at the assignment.
      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.tvAccountValue;
      TextView tvAccountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountValue == null) {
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

      id = R.id.tvPasswordTitle;
      TextView tvPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityPasswordLoginBinding((LinearLayout) rootView, btnBack, btnComplete,
          btnTogglePassword, etPassword, tvAccountValue, tvError, tvPasswordRule, tvPasswordTitle);
    }
    // getResourceName turns the int id into a package:type/name string, for example ending in
    // id/tvError when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
