/*
 * Binds the activity_login layout's twenty-six child views to public final fields. These cover the
 * account, password and secret inputs, a checkbox, region, theme and Google sign-in views, a
 * progress bar and several error texts. The root is a FrameLayout handed to bind rather than found
 * by id, while a ScrollView inside it is bound as loginScrollView. Both inflate overloads funnel
 * into bind. bind looks up every id in a fixed order and either passes all the views to the
 * private constructor or throws naming the first absent id, so no instance is ever partly filled.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Every field is final and set once in the constructor, so an instance holds the views found at
 * bind time. A newly inflated layout needs a new binding.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Private and typed FrameLayout. bind casts the given root to this type, so a layout whose top
   * element has another class fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClearAccount;

  @NonNull
  public final ImageButton btnClearPassword;

  /**
   * Typed TextView rather than Button, so callers get the TextView API. The layout must declare a
   * TextView or a subclass of it for this id.
   */
  @NonNull
  public final TextView btnForgotPassword;

  /**
   * Typed LinearLayout despite the btn prefix, so callers get container methods, not Button ones.
   * The view under this id must be a LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout btnGoogleLogin;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextView btnRegister;

  @NonNull
  public final ImageButton btnThemeToggle;

  @NonNull
  public final ImageButton btnTogglePassword;

  /**
   * A CheckBox, so its state is read through isChecked. Like every other field it is required:
   * bind treats no view as optional.
   */
  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etDomainSecret;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final FrameLayout googleLoadingOverlay;

  @NonNull
  public final ImageView ivRegionArrow;

  @NonNull
  public final LinearLayout layoutOtherLogin;

  @NonNull
  public final LinearLayout layoutRegion;

  @NonNull
  public final LinearLayout layoutSecret;

  @NonNull
  public final LinearLayout layoutTopActions;

  /**
   * The scrolling view is a child found by id, while getRoot returns the FrameLayout.
   */
  @NonNull
  public final ScrollView loginScrollView;

  @NonNull
  public final ProgressBar progressGoogleLogin;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvGoogleError;

  @NonNull
  public final TextView tvOtherLoginMethods;

  @NonNull
  public final TextView tvRegionValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes the twenty-six views in the same order bind finds them. Adding a view means extending
   * the fields, this parameter list, the assignments and the lookup sequence together.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClearAccount, @NonNull ImageButton btnClearPassword,
      @NonNull TextView btnForgotPassword, @NonNull LinearLayout btnGoogleLogin,
      @NonNull Button btnLogin, @NonNull TextView btnRegister,
      @NonNull ImageButton btnThemeToggle, @NonNull ImageButton btnTogglePassword,
      @NonNull CheckBox cbAgree, @NonNull EditText etAccount, @NonNull EditText etDomainSecret,
      @NonNull EditText etPassword, @NonNull FrameLayout googleLoadingOverlay,
      @NonNull ImageView ivRegionArrow, @NonNull LinearLayout layoutOtherLogin,
      @NonNull LinearLayout layoutRegion, @NonNull LinearLayout layoutSecret,
      @NonNull LinearLayout layoutTopActions, @NonNull ScrollView loginScrollView,
      @NonNull ProgressBar progressGoogleLogin, @NonNull TextView tvAgreement,
      @NonNull TextView tvError, @NonNull TextView tvGoogleError,
      @NonNull TextView tvOtherLoginMethods, @NonNull TextView tvRegionValue,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClearAccount = btnClearAccount;
    this.btnClearPassword = btnClearPassword;
    this.btnForgotPassword = btnForgotPassword;
    this.btnGoogleLogin = btnGoogleLogin;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.btnThemeToggle = btnThemeToggle;
    this.btnTogglePassword = btnTogglePassword;
    this.cbAgree = cbAgree;
    this.etAccount = etAccount;
    this.etDomainSecret = etDomainSecret;
    this.etPassword = etPassword;
    this.googleLoadingOverlay = googleLoadingOverlay;
    this.ivRegionArrow = ivRegionArrow;
    this.layoutOtherLogin = layoutOtherLogin;
    this.layoutRegion = layoutRegion;
    this.layoutSecret = layoutSecret;
    this.layoutTopActions = layoutTopActions;
    this.loginScrollView = loginScrollView;
    this.progressGoogleLogin = progressGoogleLogin;
    this.tvAgreement = tvAgreement;
    this.tvError = tvError;
    this.tvGoogleError = tvGoogleError;
    this.tvOtherLoginMethods = tvOtherLoginMethods;
    this.tvRegionValue = tvRegionValue;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. The false flag keeps the inflater from attaching
    // the root, so the explicit addView below is the only attachment path.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then needs a non-null parent, otherwise addView
      // throws NullPointerException.
      parent.addView(root);
    }
    // Every path through inflate ends in bind, so a missing id surfaces as the same exception
    // whichever entry point is used.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The label and the String after the block both use the name missingId, which compiles because
    // labels have their own namespace. The code after the block runs only after a break.
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view just searched. For
      // example, if the layout lacks etDomainSecret, ten lookups succeed, id holds
      // R.id.etDomainSecret, and the error names that view.
      id = R.id.btnClearAccount;
      ImageButton btnClearAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAccount == null) {
        break missingId;
      }

      id = R.id.btnClearPassword;
      ImageButton btnClearPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPassword == null) {
        break missingId;
      }

      id = R.id.btnForgotPassword;
      TextView btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnGoogleLogin;
      // The generic lookup result is cast to LinearLayout at this assignment. A different view
      // class under this id therefore throws ClassCastException rather than reaching the break.
      LinearLayout btnGoogleLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleLogin == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      TextView btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnThemeToggle;
      ImageButton btnThemeToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnThemeToggle == null) {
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

      id = R.id.etDomainSecret;
      EditText etDomainSecret = ViewBindings.findChildViewById(rootView, id);
      if (etDomainSecret == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.googleLoadingOverlay;
      FrameLayout googleLoadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (googleLoadingOverlay == null) {
        break missingId;
      }

      id = R.id.ivRegionArrow;
      ImageView ivRegionArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRegionArrow == null) {
        break missingId;
      }

      id = R.id.layoutOtherLogin;
      LinearLayout layoutOtherLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtherLogin == null) {
        break missingId;
      }

      id = R.id.layoutRegion;
      LinearLayout layoutRegion = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegion == null) {
        break missingId;
      }

      id = R.id.layoutSecret;
      LinearLayout layoutSecret = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecret == null) {
        break missingId;
      }

      id = R.id.layoutTopActions;
      LinearLayout layoutTopActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopActions == null) {
        break missingId;
      }

      id = R.id.loginScrollView;
      ScrollView loginScrollView = ViewBindings.findChildViewById(rootView, id);
      if (loginScrollView == null) {
        break missingId;
      }

      id = R.id.progressGoogleLogin;
      ProgressBar progressGoogleLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressGoogleLogin == null) {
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

      id = R.id.tvGoogleError;
      TextView tvGoogleError = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleError == null) {
        break missingId;
      }

      id = R.id.tvOtherLoginMethods;
      TextView tvOtherLoginMethods = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLoginMethods == null) {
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

      // Reached only after all twenty-six lookups returned non-null views. The root cast here is
      // the only check of the root's type.
      return new ActivityLoginBinding((FrameLayout) rootView, btnClearAccount, btnClearPassword,
          btnForgotPassword, btnGoogleLogin, btnLogin, btnRegister, btnThemeToggle,
          btnTogglePassword, cbAgree, etAccount, etDomainSecret, etPassword, googleLoadingOverlay,
          ivRegionArrow, layoutOtherLogin, layoutRegion, layoutSecret, layoutTopActions,
          loginScrollView, progressGoogleLogin, tvAgreement, tvError, tvGoogleError,
          tvOtherLoginMethods, tvRegionValue, tvTitle);
    }
    // getResourceName gives the package:type/entry form of the id for the message. It throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // The throw ends bind without a result, so callers of either inflate overload also receive
    // this exception and no binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
