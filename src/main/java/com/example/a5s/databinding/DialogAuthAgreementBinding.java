/*
 * Binds the dialog_auth_agreement layout. The inflate methods inflate it and pass the root to
 * bind. bind finds four required TextView children under a FrameLayout root and stores them in
 * final fields, or throws NullPointerException naming the first ID it did not find.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Instances come only from bind, since the constructor is private; getRoot returns the FrameLayout
 * bind received.
 */
public final class DialogAuthAgreementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Both btn fields are TextView rather than Button; like any View, they still accept a click
   * listener.
   */
  @NonNull
  public final TextView btnAgreementAgreeLogin;

  @NonNull
  public final TextView btnAgreementDisagree;

  @NonNull
  public final TextView tvAgreementDialogMessage;

  @NonNull
  public final TextView tvAgreementDialogTitle;

  private DialogAuthAgreementBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnAgreementAgreeLogin, @NonNull TextView btnAgreementDisagree,
      @NonNull TextView tvAgreementDialogMessage, @NonNull TextView tvAgreementDialogTitle) {
    this.rootView = rootView;
    this.btnAgreementAgreeLogin = btnAgreementAgreeLogin;
    this.btnAgreementDisagree = btnAgreementDisagree;
    this.tvAgreementDialogMessage = tvAgreementDialogMessage;
    this.tvAgreementDialogTitle = tvAgreementDialogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is this layout's own root, which bind
    // then casts to FrameLayout.
    View root = inflater.inflate(R.layout.dialog_auth_agreement, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthAgreementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow field order and stop at the first null. For example, a missing
    // btnAgreementDisagree breaks out with id set to its ID, and tvAgreementDialogMessage and
    // tvAgreementDialogTitle are never searched.
    missingId: {
      id = R.id.btnAgreementAgreeLogin;
      TextView btnAgreementAgreeLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreementAgreeLogin == null) {
        break missingId;
      }

      id = R.id.btnAgreementDisagree;
      TextView btnAgreementDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreementDisagree == null) {
        break missingId;
      }

      id = R.id.tvAgreementDialogMessage;
      TextView tvAgreementDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementDialogMessage == null) {
        break missingId;
      }

      id = R.id.tvAgreementDialogTitle;
      TextView tvAgreementDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementDialogTitle == null) {
        break missingId;
      }

      // Even when all four views were found, a root that is not a FrameLayout fails this cast with
      // ClassCastException.
      return new DialogAuthAgreementBinding((FrameLayout) rootView, btnAgreementAgreeLogin,
          btnAgreementDisagree, tvAgreementDialogMessage, tvAgreementDialogTitle);
    }
    // Runs only after a break; the message carries the resource name of the missing ID rather than
    // its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
