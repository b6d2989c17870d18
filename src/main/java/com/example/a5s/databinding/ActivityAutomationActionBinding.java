/*
 * Gives typed, non-null access to the views of the activity_automation_action layout. The inflate
 * overloads build the view tree from that layout and pass its root to bind. bind looks up 33 child
 * views by id, stops at the first one it cannot find and throws with that id's resource name, and
 * otherwise passes every view it found to the private constructor. The resulting object only
 * stores references: it holds no other state, and each field keeps pointing at the same view for
 * as long as the binding is kept. Callers either inflate a fresh tree or call bind on a root they
 * already have.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Implements ViewBinding so that code accepting any binding can reach the root through getRoot;
 * every other member belongs to this layout alone.
 */
public final class ActivityAutomationActionBinding implements ViewBinding {
  /**
   * Root of the bound tree, typed ConstraintLayout because bind casts the root it is given to that
   * class; getRoot returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view whose id has the same name. It is non-null because bind
   * refuses to build a binding when any lookup returns null. The declared type must match the
   * view's class in the layout, since the lookup result is assigned straight to this type.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout cardPropertyAction;

  /**
   * Both EditText fields are exposed as they are, so any reading of their text or listening for
   * edits is done by the code that holds the binding.
   */
  @NonNull
  public final EditText etNumberValue;

  @NonNull
  public final EditText etTextValue;

  /**
   * Typed ConstraintLayout here. A layout whose headerBar is a different class needs its own field
   * type, as ActivityAutomationBinding shows with LinearLayout.
   */
  @NonNull
  public final ConstraintLayout headerBar;

  @NonNull
  public final LinearLayout layoutActionTypeOptions;

  @NonNull
  public final LinearLayout layoutBoolValue;

  @NonNull
  public final LinearLayout layoutBoolValueOptions;

  @NonNull
  public final LinearLayout layoutDelayValue;

  @NonNull
  public final LinearLayout layoutNumberValue;

  @NonNull
  public final LinearLayout layoutTextValue;

  @NonNull
  public final TextView optionBoolOff;

  @NonNull
  public final TextView optionBoolOn;

  @NonNull
  public final TextView optionDelay;

  @NonNull
  public final TextView optionDeviceProperty;

  @NonNull
  public final TextView optionScene;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rowDelayDuration;

  @NonNull
  public final LinearLayout rowEnumValue;

  @NonNull
  public final LinearLayout rowProperty;

  @NonNull
  public final LinearLayout rowPropertyDevice;

  @NonNull
  public final LinearLayout rowScene;

  @NonNull
  public final TextView tvActionCardTitle;

  @NonNull
  public final TextView tvDelayDurationValue;

  @NonNull
  public final TextView tvEnumValue;

  @NonNull
  public final TextView tvPropertyDeviceValue;

  @NonNull
  public final TextView tvPropertyHint;

  @NonNull
  public final TextView tvPropertyValue;

  @NonNull
  public final TextView tvSceneValue;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to get an instance, and every argument it receives has
   * already passed a null check. The parameter order must match the argument list in bind exactly;
   * most parameters share a type, so swapping two of the same type would still compile and bind
   * the wrong view.
   */
  private ActivityAutomationActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack, @NonNull TextView btnConfirm,
      @NonNull LinearLayout cardPropertyAction, @NonNull EditText etNumberValue,
      @NonNull EditText etTextValue, @NonNull ConstraintLayout headerBar,
      @NonNull LinearLayout layoutActionTypeOptions, @NonNull LinearLayout layoutBoolValue,
      @NonNull LinearLayout layoutBoolValueOptions, @NonNull LinearLayout layoutDelayValue,
      @NonNull LinearLayout layoutNumberValue, @NonNull LinearLayout layoutTextValue,
      @NonNull TextView optionBoolOff, @NonNull TextView optionBoolOn,
      @NonNull TextView optionDelay, @NonNull TextView optionDeviceProperty,
      @NonNull TextView optionScene, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout rowDelayDuration, @NonNull LinearLayout rowEnumValue,
      @NonNull LinearLayout rowProperty, @NonNull LinearLayout rowPropertyDevice,
      @NonNull LinearLayout rowScene, @NonNull TextView tvActionCardTitle,
      @NonNull TextView tvDelayDurationValue, @NonNull TextView tvEnumValue,
      @NonNull TextView tvPropertyDeviceValue, @NonNull TextView tvPropertyHint,
      @NonNull TextView tvPropertyValue, @NonNull TextView tvSceneValue, @NonNull TextView tvStatus,
      @NonNull TextView tvSummary, @NonNull TextView tvTitle) {
    // These are plain assignments with no side effects, so their order does not matter.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.cardPropertyAction = cardPropertyAction;
    this.etNumberValue = etNumberValue;
    this.etTextValue = etTextValue;
    this.headerBar = headerBar;
    this.layoutActionTypeOptions = layoutActionTypeOptions;
    this.layoutBoolValue = layoutBoolValue;
    this.layoutBoolValueOptions = layoutBoolValueOptions;
    this.layoutDelayValue = layoutDelayValue;
    this.layoutNumberValue = layoutNumberValue;
    this.layoutTextValue = layoutTextValue;
    this.optionBoolOff = optionBoolOff;
    this.optionBoolOn = optionBoolOn;
    this.optionDelay = optionDelay;
    this.optionDeviceProperty = optionDeviceProperty;
    this.optionScene = optionScene;
    this.progressBar = progressBar;
    this.rowDelayDuration = rowDelayDuration;
    this.rowEnumValue = rowEnumValue;
    this.rowProperty = rowProperty;
    this.rowPropertyDevice = rowPropertyDevice;
    this.rowScene = rowScene;
    this.tvActionCardTitle = tvActionCardTitle;
    this.tvDelayDurationValue = tvDelayDurationValue;
    this.tvEnumValue = tvEnumValue;
    this.tvPropertyDeviceValue = tvPropertyDeviceValue;
    this.tvPropertyHint = tvPropertyHint;
    this.tvPropertyValue = tvPropertyValue;
    this.tvSceneValue = tvSceneValue;
    this.tvStatus = tvStatus;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root that was passed to bind, narrowed to ConstraintLayout so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout parameters from the XML
   * are not resolved against any container until the caller adds the root somewhere.
   */
  @NonNull
  public static ActivityAutomationActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutomationActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout parameters for
    // the root from the parent's type without adding the root to it; attaching, when requested, is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_automation_action, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts the root of an already inflated activity_automation_action tree. rootView must be a
   * ConstraintLayout or a subclass, or the cast before construction throws ClassCastException. It
   * must also contain every one of the 33 ids below.
   */
  @NonNull
  public static ActivityAutomationActionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path after it; only a full
    // pass through all lookups reaches the return inside.
    missingId: {
      // Lookups run in alphabetical order of id names, and that order decides which view is
      // reported when several are missing. If btnConfirm and tvTitle are both absent, the message
      // names btnConfirm because its check comes first.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cardPropertyAction;
      LinearLayout cardPropertyAction = ViewBindings.findChildViewById(rootView, id);
      if (cardPropertyAction == null) {
        break missingId;
      }

      id = R.id.etNumberValue;
      EditText etNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (etNumberValue == null) {
        break missingId;
      }

      id = R.id.etTextValue;
      EditText etTextValue = ViewBindings.findChildViewById(rootView, id);
      if (etTextValue == null) {
        break missingId;
      }

      id = R.id.headerBar;
      ConstraintLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.layoutActionTypeOptions;
      LinearLayout layoutActionTypeOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionTypeOptions == null) {
        break missingId;
      }

      id = R.id.layoutBoolValue;
      LinearLayout layoutBoolValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutBoolValue == null) {
        break missingId;
      }

      id = R.id.layoutBoolValueOptions;
      LinearLayout layoutBoolValueOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutBoolValueOptions == null) {
        break missingId;
      }

      id = R.id.layoutDelayValue;
      LinearLayout layoutDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelayValue == null) {
        break missingId;
      }

      id = R.id.layoutNumberValue;
      LinearLayout layoutNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutNumberValue == null) {
        break missingId;
      }

      id = R.id.layoutTextValue;
      LinearLayout layoutTextValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextValue == null) {
        break missingId;
      }

      id = R.id.optionBoolOff;
      TextView optionBoolOff = ViewBindings.findChildViewById(rootView, id);
      if (optionBoolOff == null) {
        break missingId;
      }

      id = R.id.optionBoolOn;
      TextView optionBoolOn = ViewBindings.findChildViewById(rootView, id);
      if (optionBoolOn == null) {
        break missingId;
      }

      id = R.id.optionDelay;
      TextView optionDelay = ViewBindings.findChildViewById(rootView, id);
      if (optionDelay == null) {
        break missingId;
      }

      id = R.id.optionDeviceProperty;
      TextView optionDeviceProperty = ViewBindings.findChildViewById(rootView, id);
      if (optionDeviceProperty == null) {
        break missingId;
      }

      id = R.id.optionScene;
      TextView optionScene = ViewBindings.findChildViewById(rootView, id);
      if (optionScene == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rowDelayDuration;
      LinearLayout rowDelayDuration = ViewBindings.findChildViewById(rootView, id);
      if (rowDelayDuration == null) {
        break missingId;
      }

      id = R.id.rowEnumValue;
      LinearLayout rowEnumValue = ViewBindings.findChildViewById(rootView, id);
      if (rowEnumValue == null) {
        break missingId;
      }

      id = R.id.rowProperty;
      LinearLayout rowProperty = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty == null) {
        break missingId;
      }

      id = R.id.rowPropertyDevice;
      LinearLayout rowPropertyDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowPropertyDevice == null) {
        break missingId;
      }

      id = R.id.rowScene;
      LinearLayout rowScene = ViewBindings.findChildViewById(rootView, id);
      if (rowScene == null) {
        break missingId;
      }

      id = R.id.tvActionCardTitle;
      TextView tvActionCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionCardTitle == null) {
        break missingId;
      }

      id = R.id.tvDelayDurationValue;
      TextView tvDelayDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayDurationValue == null) {
        break missingId;
      }

      id = R.id.tvEnumValue;
      TextView tvEnumValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEnumValue == null) {
        break missingId;
      }

      id = R.id.tvPropertyDeviceValue;
      TextView tvPropertyDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyDeviceValue == null) {
        break missingId;
      }

      id = R.id.tvPropertyHint;
      TextView tvPropertyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyHint == null) {
        break missingId;
      }

      id = R.id.tvPropertyValue;
      TextView tvPropertyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPropertyValue == null) {
        break missingId;
      }

      id = R.id.tvSceneValue;
      TextView tvSceneValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneValue == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 33 lookups succeeded. The cast is not checked beforehand, so the
      // type rule on rootView is enforced only by the ClassCastException it would raise.
      return new ActivityAutomationActionBinding((ConstraintLayout) rootView, btnBack, btnConfirm,
          cardPropertyAction, etNumberValue, etTextValue, headerBar, layoutActionTypeOptions,
          layoutBoolValue, layoutBoolValueOptions, layoutDelayValue, layoutNumberValue,
          layoutTextValue, optionBoolOff, optionBoolOn, optionDelay, optionDeviceProperty,
          optionScene, progressBar, rowDelayDuration, rowEnumValue, rowProperty, rowPropertyDevice,
          rowScene, tvActionCardTitle, tvDelayDurationValue, tvEnumValue, tvPropertyDeviceValue,
          tvPropertyHint, tvPropertyValue, tvSceneValue, tvStatus, tvSummary, tvTitle);
    }
    // Here id still holds the value from the lookup that returned null, so getResourceName turns
    // that int into the full resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message has the form "Missing required view with ID: " followed by a name such as
    // com.example.a5s:id/btnConfirm, in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
