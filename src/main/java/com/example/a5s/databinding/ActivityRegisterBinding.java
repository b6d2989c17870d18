package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * View references for activity_register, whose root must be a ScrollView. All eighteen children
 * are required.
 */
public final class ActivityRegisterBinding implements ViewBinding {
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

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final TextView btnSendCode;

  @NonNull
  public final ImageButton btnToggleConfirmPassword;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final CheckBox cbAgree;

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
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvRegionValue;

  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnClearAccount, @NonNull ImageButton btnClearCode, @NonNull ImageButton
      btnClearConfirmPassword, @NonNull ImageButton btnClearPassword, @NonNull Button btnRegister,
      @NonNull TextView btnSendCode, @NonNull ImageButton btnToggleConfirmPassword, @NonNull
      ImageButton btnTogglePassword, @NonNull CheckBox cbAgree, @NonNull EditText etAccount,
      @NonNull EditText etCode, @NonNull EditText etConfirmPassword, @NonNull EditText etPassword,
      @NonNull LinearLayout layoutRegion, @NonNull TextView tvAgreement, @NonNull TextView tvError,
      @NonNull TextView tvRegionValue) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearAccount = btnClearAccount;
    this.btnClearCode = btnClearCode;
    this.btnClearConfirmPassword = btnClearConfirmPassword;
    this.btnClearPassword = btnClearPassword;
    this.btnRegister = btnRegister;
    this.btnSendCode = btnSendCode;
    this.btnToggleConfirmPassword = btnToggleConfirmPassword;
    this.btnTogglePassword = btnTogglePassword;
    this.cbAgree = cbAgree;
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etConfirmPassword = etConfirmPassword;
    this.etPassword = etPassword;
    this.layoutRegion = layoutRegion;
    this.tvAgreement = tvAgreement;
    this.tvError = tvError;
    this.tvRegionValue = tvRegionValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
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

      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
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

      id = R.id.cbAgree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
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

      id = R.id.tvAgreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvRegionValue;
      TextView tvRegionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionValue == null) {
        break missingId;
      }

      return new ActivityRegisterBinding((ScrollView) rootView, btnBack, btnClearAccount,
          btnClearCode, btnClearConfirmPassword, btnClearPassword, btnRegister, btnSendCode,
          btnToggleConfirmPassword, btnTogglePassword, cbAgree, etAccount, etCode,
          etConfirmPassword, etPassword, layoutRegion, tvAgreement, tvError, tvRegionValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
