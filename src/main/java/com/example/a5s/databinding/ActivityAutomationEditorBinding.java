/*
 * Gives typed access to the views of the automation editor layout. inflate builds the tree from
 * R.layout.activity_automation_editor, adds it to a parent only when asked, and passes the root to
 * bind. bind looks up 29 required descendants by id, one after another in field order, and hands
 * them to the private constructor. If any lookup comes back empty, bind throws a
 * NullPointerException that names the first missing id. A returned binding therefore has every
 * field set to a real view, and its state never changes after construction.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;
import com.example.a5s.ui.xml.PecronsSwitchView;

/**
 * Every field is final and is set once by the private constructor, and only bind calls that
 * constructor. So there is no way to get an instance that lacks one of its views.
 */
public final class ActivityAutomationEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView btnAddAction;

  @NonNull
  public final ImageView btnAddCondition;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnTest;

  @NonNull
  public final TextView btnTriggerHelp;

  @NonNull
  public final LinearLayout cardActions;

  @NonNull
  public final LinearLayout cardConditions;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ConstraintLayout headerBar;

  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final LinearLayout layoutConditions;

  @NonNull
  public final LinearLayout layoutMatchType;

  @NonNull
  public final FrameLayout loadingMask;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rowEffectiveTime;

  @NonNull
  public final ScrollView scrollContent;

  /**
   * The field's type is the app's own PecronsSwitchView. The view under R.id.switchEnabled must be
   * that class or a subclass, or the typed assignment in bind throws.
   */
  @NonNull
  public final PecronsSwitchView switchEnabled;

  @NonNull
  public final TextView tvActionEmpty;

  @NonNull
  public final TextView tvActionError;

  @NonNull
  public final TextView tvConditionEmpty;

  @NonNull
  public final TextView tvConditionError;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvEffectiveTimeValue;

  @NonNull
  public final TextView tvMatchTypeValue;

  @NonNull
  public final TextView tvNameError;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only from bind, after every lookup has returned a non-null view. The parameters follow
   * field order, and each one is stored unchanged.
   */
  private ActivityAutomationEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageView btnAddAction,
      @NonNull ImageView btnAddCondition, @NonNull ImageView btnBack, @NonNull TextView btnSave,
      @NonNull TextView btnTest, @NonNull TextView btnTriggerHelp,
      @NonNull LinearLayout cardActions, @NonNull LinearLayout cardConditions,
      @NonNull EditText etName, @NonNull ConstraintLayout headerBar,
      @NonNull LinearLayout layoutActions, @NonNull LinearLayout layoutConditions,
      @NonNull LinearLayout layoutMatchType, @NonNull FrameLayout loadingMask,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout rowEffectiveTime,
      @NonNull ScrollView scrollContent, @NonNull PecronsSwitchView switchEnabled,
      @NonNull TextView tvActionEmpty, @NonNull TextView tvActionError,
      @NonNull TextView tvConditionEmpty, @NonNull TextView tvConditionError,
      @NonNull TextView tvDelete, @NonNull TextView tvEffectiveTimeValue,
      @NonNull TextView tvMatchTypeValue, @NonNull TextView tvNameError, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnAddAction = btnAddAction;
    this.btnAddCondition = btnAddCondition;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.btnTest = btnTest;
    this.btnTriggerHelp = btnTriggerHelp;
    this.cardActions = cardActions;
    this.cardConditions = cardConditions;
    this.etName = etName;
    this.headerBar = headerBar;
    this.layoutActions = layoutActions;
    this.layoutConditions = layoutConditions;
    this.layoutMatchType = layoutMatchType;
    this.loadingMask = loadingMask;
    this.progressBar = progressBar;
    this.rowEffectiveTime = rowEffectiveTime;
    this.scrollContent = scrollContent;
    this.switchEnabled = switchEnabled;
    this.tvActionEmpty = tvActionEmpty;
    this.tvActionError = tvActionError;
    this.tvConditionEmpty = tvConditionEmpty;
    this.tvConditionError = tvConditionError;
    this.tvDelete = tvDelete;
    this.tvEffectiveTimeValue = tvEffectiveTimeValue;
    this.tvMatchTypeValue = tvMatchTypeValue;
    this.tvNameError = tvNameError;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutomationEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutomationEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it. attachToRoot is
    // forced to false so that the next step is the only place the view is added, which means it is
    // added once.
    View root = inflater.inflate(R.layout.activity_automation_editor, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment. If a required view is missing, the exception is thrown while the
    // root already sits in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAutomationEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // A break leaves this labeled block and skips the return, landing on the error path with id
    // still holding the lookup that failed. Example: if btnSave and tvTitle are both absent, the
    // search stops at btnSave, so only btnSave is reported.
    missingId: {
      id = R.id.bottomBar;
      // The result type comes from the local variable. A view of a different class under this id
      // throws ClassCastException at this assignment; it is not reported as missing.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnAddAction;
      ImageView btnAddAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAction == null) {
        break missingId;
      }

      id = R.id.btnAddCondition;
      ImageView btnAddCondition = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCondition == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnTest;
      TextView btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.btnTriggerHelp;
      TextView btnTriggerHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnTriggerHelp == null) {
        break missingId;
      }

      id = R.id.cardActions;
      LinearLayout cardActions = ViewBindings.findChildViewById(rootView, id);
      if (cardActions == null) {
        break missingId;
      }

      id = R.id.cardConditions;
      LinearLayout cardConditions = ViewBindings.findChildViewById(rootView, id);
      if (cardConditions == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.headerBar;
      ConstraintLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.layoutActions;
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.layoutConditions;
      LinearLayout layoutConditions = ViewBindings.findChildViewById(rootView, id);
      if (layoutConditions == null) {
        break missingId;
      }

      id = R.id.layoutMatchType;
      LinearLayout layoutMatchType = ViewBindings.findChildViewById(rootView, id);
      if (layoutMatchType == null) {
        break missingId;
      }

      id = R.id.loadingMask;
      FrameLayout loadingMask = ViewBindings.findChildViewById(rootView, id);
      if (loadingMask == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rowEffectiveTime;
      LinearLayout rowEffectiveTime = ViewBindings.findChildViewById(rootView, id);
      if (rowEffectiveTime == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.switchEnabled;
      PecronsSwitchView switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.tvActionEmpty;
      TextView tvActionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvActionEmpty == null) {
        break missingId;
      }

      id = R.id.tvActionError;
      TextView tvActionError = ViewBindings.findChildViewById(rootView, id);
      if (tvActionError == null) {
        break missingId;
      }

      id = R.id.tvConditionEmpty;
      TextView tvConditionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvConditionEmpty == null) {
        break missingId;
      }

      id = R.id.tvConditionError;
      TextView tvConditionError = ViewBindings.findChildViewById(rootView, id);
      if (tvConditionError == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvEffectiveTimeValue;
      TextView tvEffectiveTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEffectiveTimeValue == null) {
        break missingId;
      }

      id = R.id.tvMatchTypeValue;
      TextView tvMatchTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchTypeValue == null) {
        break missingId;
      }

      id = R.id.tvNameError;
      TextView tvNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvNameError == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only once all lookups have succeeded. The cast requires the view passed to bind to
      // be a ConstraintLayout.
      return new ActivityAutomationEditorBinding((ConstraintLayout) rootView, bottomBar,
          btnAddAction, btnAddCondition, btnBack, btnSave, btnTest, btnTriggerHelp, cardActions,
          cardConditions, etName, headerBar, layoutActions, layoutConditions, layoutMatchType,
          loadingMask, progressBar, rowEffectiveTime, scrollContent, switchEnabled, tvActionEmpty,
          tvActionError, tvConditionEmpty, tvConditionError, tvDelete, tvEffectiveTimeValue,
          tvMatchTypeValue, tvNameError, tvStatus, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in id/btnSave when that view is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
