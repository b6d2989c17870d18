/*
 * Binds the activity_automation_action_setup layout. inflate builds the tree and passes its root
 * to bind, which checks eight ids in turn and either constructs the binding with all eight views
 * or throws naming the first missing one. The binding only holds view references, with the
 * ConstraintLayout root returned by getRoot.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityAutomationActionSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final ConstraintLayout headerBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * No adapter or other state is set on rvSetup here; the binding only stores the reference.
   */
  @NonNull
  public final RecyclerView rvSetup;

  @NonNull
  public final TextView tvCountLabel;

  @NonNull
  public final TextView tvFooterHint;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameter order must line up with the argument list in bind. Five parameters are TextView, so
   * a swap between any two of them would still compile.
   */
  private ActivityAutomationActionSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm,
      @NonNull ConstraintLayout headerBar, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvSetup, @NonNull TextView tvCountLabel,
      @NonNull TextView tvFooterHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.headerBar = headerBar;
    this.progressBar = progressBar;
    this.rvSetup = rvSetup;
    this.tvCountLabel = tvCountLabel;
    this.tvFooterHint = tvFooterHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutomationActionSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutomationActionSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's layout parameters here. Attaching happens below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_automation_action_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding all eight ids. A missing id throws
   * NullPointerException, and a root of another class fails the cast with ClassCastException.
   */
  @NonNull
  public static ActivityAutomationActionSetupBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.headerBar;
      ConstraintLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvSetup;
      RecyclerView rvSetup = ViewBindings.findChildViewById(rootView, id);
      if (rvSetup == null) {
        break missingId;
      }

      id = R.id.tvCountLabel;
      TextView tvCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCountLabel == null) {
        break missingId;
      }

      id = R.id.tvFooterHint;
      TextView tvFooterHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterHint == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached when every lookup found its view, so no argument here is null.
      return new ActivityAutomationActionSetupBinding((ConstraintLayout) rootView, btnCancel,
          btnConfirm, headerBar, progressBar, rvSetup, tvCountLabel, tvFooterHint, tvTitle);
    }
    // id is left at the failed lookup's value. If btnCancel is present but headerBar is not, the
    // message names headerBar, never any id checked after it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
