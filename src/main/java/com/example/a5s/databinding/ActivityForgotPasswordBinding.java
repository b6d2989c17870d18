/*
 * Binds the views of the activity_forgot_password layout to typed public fields, so callers reach
 * them without doing their own id lookups. Both inflate overloads end in bind. bind looks up the
 * eighteen child views by id in a fixed order and stops at the first one it cannot find. If all
 * are found, it passes them, with the root cast to ScrollView, to the private constructor. An
 * instance exists only when every listed view is present, and all fields are final, so they never
 * change after bind returns.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * This is the top view itself and is not found by id. bind casts the view it receives to
   * ScrollView, so the layout's root element must be a ScrollView or that cast throws
   * ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClearAccount;

  @NonNull
  public final ImageButton btnClearCode;

  @NonNull
  public final ImageButton btnClearConfirmPassword;

  @NonNull
  public final ImageButton btnClearPassword;

  /**
   * The type here must match, or be a supertype of, the view class the layout declares for this
   * id. If it does not, the assignment in bind throws ClassCastException instead of breaking out.
   * The same rule applies to btnSendCode, which is typed TextView.
   */
  @NonNull
  public final Button btnReset;

  @NonNull
  public final TextView btnSendCode;

  @NonNull
  public final ImageButton btnToggleConfirmPassword;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final LinearLayout layoutRegion;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvPasswordRule;

  @NonNull
  public final TextView tvRegionValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores the references and performs no checks of its own. It relies on bind having
   * rejected any missing view first, and bind is its only caller.
   */
  private ActivityForgotPasswordBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnClearAccount, @NonNull ImageButton btnClearCode,
      @NonNull ImageButton btnClearConfirmPassword, @NonNull ImageButton btnClearPassword,
      @NonNull Button btnReset, @NonNull TextView btnSendCode,
      @NonNull ImageButton btnToggleConfirmPassword, @NonNull ImageButton btnTogglePassword,
      @NonNull EditText etAccount, @NonNull EditText etCode, @NonNull EditText etConfirmPassword,
      @NonNull EditText etPassword, @NonNull LinearLayout layoutRegion, @NonNull TextView tvError,
      @NonNull TextView tvPasswordRule, @NonNull TextView tvRegionValue, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearAccount = btnClearAccount;
    this.btnClearCode = btnClearCode;
    this.btnClearConfirmPassword = btnClearConfirmPassword;
    this.btnClearPassword = btnClearPassword;
    this.btnReset = btnReset;
    this.btnSendCode = btnSendCode;
    this.btnToggleConfirmPassword = btnToggleConfirmPassword;
    this.btnTogglePassword = btnTogglePassword;
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etConfirmPassword = etConfirmPassword;
    this.etPassword = etPassword;
    this.layoutRegion = layoutRegion;
    this.tvError = tvError;
    this.tvPasswordRule = tvPasswordRule;
    this.tvRegionValue = tvRegionValue;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same root instance that was handed to bind, on every call.
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the returned root has no container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root from it. The false
    // flag keeps the root detached, so attachment happens only in the explicit addView step below.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null, otherwise this
      // call throws NullPointerException.
      parent.addView(root);
    }
    // Binding straight after inflation means a layout missing any required id fails here, before
    // any caller can touch a field.
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The label and the String declared after the block share the name missingId, which is legal
    // because Java keeps labels in their own namespace. The block's last statement returns, so the
    // code after it runs only after a break.
    missingId: {
      // Assigning id before each lookup keeps it equal to the id being searched. For example, if
      // etCode is absent, the ten lookups before it succeed, id already holds R.id.etCode when the
      // break runs, and the message names etCode.
      id = R.id.btnBack;
      // findChildViewById returns null when no view below rootView carries the id. Its generic
      // result is cast to the local's type at this assignment.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearAccount;
      ImageButton btnClearAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAccount == null) {
        break missingId;
      }

      id = R.id.btnClearCode;
      ImageButton btnClearCode = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCode == null) {
        break missingId;
      }

      id = R.id.btnClearConfirmPassword;
      ImageButton btnClearConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnClearConfirmPassword == null) {
        break missingId;
      }

      id = R.id.btnClearPassword;
      ImageButton btnClearPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPassword == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btnSendCode;
      TextView btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.btnToggleConfirmPassword;
      ImageButton btnToggleConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleConfirmPassword == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      ImageButton btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.etAccount;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.layoutRegion;
      LinearLayout layoutRegion = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegion == null) {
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

      id = R.id.tvRegionValue;
      TextView tvRegionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view, so every constructor argument is
      // non-null.
      return new ActivityForgotPasswordBinding((ScrollView) rootView, btnBack, btnClearAccount,
          btnClearCode, btnClearConfirmPassword, btnClearPassword, btnReset, btnSendCode,
          btnToggleConfirmPassword, btnTogglePassword, etAccount, etCode, etConfirmPassword,
          etPassword, layoutRegion, tvError, tvPasswordRule, tvRegionValue, tvTitle);
    }
    // Converts the numeric id into its package:type/entry resource name so the message identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
