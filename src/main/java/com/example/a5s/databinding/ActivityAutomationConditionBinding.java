/*
 * Binds the views of the activity_automation_condition layout to typed final fields, so callers
 * reach each view without repeated lookups. Callers get an instance from inflate or from bind.
 * inflate inflates the layout, can add it to a parent, and then calls bind. bind looks up every id
 * in a fixed order and stops at the first one that is absent, throwing with that id's resource
 * name. A returned binding therefore always has every field set, and getRoot hands back the root
 * ConstraintLayout.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Holds one reference per view id in the layout; instances come only from bind, so holding one
 * means every lookup succeeded.
 */
public final class ActivityAutomationConditionBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed only through getRoot; it is the same view object
   * bind was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and set once in the constructor. Its declared type must match the
   * view in the layout, because bind casts findChildViewById's result to that type on assignment
   * and a mismatch throws ClassCastException.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Three LinearLayout containers found by the card ids; like every field here, a missing one
   * makes bind throw rather than leave the field null.
   */
  @NonNull
  public final LinearLayout cardConditionType;

  @NonNull
  public final LinearLayout cardDeviceStatus;

  @NonNull
  public final LinearLayout cardTime;

  /**
   * The two EditText fields are the only editable inputs held here; the binding keeps references
   * to the views, not their text, so current contents must be read from the views.
   */
  @NonNull
  public final EditText etNumberValue;

  @NonNull
  public final EditText etTextValue;

  @NonNull
  public final ConstraintLayout headerBar;

  /**
   * The layout containers, the row containers and the card containers are all required alike; this
   * class has no optional fields, so bind needs each of them in the inflated layout.
   */
  @NonNull
  public final LinearLayout layoutBoolValue;

  @NonNull
  public final LinearLayout layoutBoolValueOptions;

  @NonNull
  public final LinearLayout layoutConditionType;

  @NonNull
  public final LinearLayout layoutNumberValue;

  @NonNull
  public final LinearLayout layoutOperatorOptions;

  @NonNull
  public final LinearLayout layoutPercentageValue;

  @NonNull
  public final LinearLayout layoutTextValue;

  @NonNull
  public final TextView optionBoolOff;

  @NonNull
  public final TextView optionBoolOn;

  @NonNull
  public final TextView optionDeviceStatus;

  @NonNull
  public final TextView optionTime;

  /**
   * The seven weekday options are declared in alphabetical order of their names, Fri, Mon, Sat,
   * Sun, Thu, Tue, Wed, not in week order; the constructor parameters and bind's lookups follow
   * this same order.
   */
  @NonNull
  public final TextView optionWeekFri;

  @NonNull
  public final TextView optionWeekMon;

  @NonNull
  public final TextView optionWeekSat;

  @NonNull
  public final TextView optionWeekSun;

  @NonNull
  public final TextView optionWeekThu;

  @NonNull
  public final TextView optionWeekTue;

  @NonNull
  public final TextView optionWeekWed;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Seven row containers, each a LinearLayout; in bind their lookups run after progressBar and
   * before seekPercentageValue.
   */
  @NonNull
  public final LinearLayout rowDevice;

  @NonNull
  public final LinearLayout rowEnumValue;

  @NonNull
  public final LinearLayout rowOperator;

  @NonNull
  public final LinearLayout rowProperty;

  @NonNull
  public final LinearLayout rowRepeat;

  @NonNull
  public final LinearLayout rowTime;

  @NonNull
  public final LinearLayout rowTimezone;

  /**
   * The only SeekBar in the binding; nothing here sets its range or position, so those come from
   * the layout or from callers.
   */
  @NonNull
  public final SeekBar seekPercentageValue;

  /**
   * The TextViews from tvDeviceValue through tvTitle are looked up near the end of bind in this
   * declared order; if several are missing, the one reported is the earliest of them in this list.
   */
  @NonNull
  public final TextView tvDeviceValue;

  @NonNull
  public final TextView tvEnumValue;

  @NonNull
  public final TextView tvOperatorValue;

  @NonNull
  public final TextView tvPercentageMax;

  @NonNull
  public final TextView tvPercentageMin;

  @NonNull
  public final TextView tvPercentageValue;

  @NonNull
  public final TextView tvPropertyHint;

  @NonNull
  public final TextView tvPropertyValue;

  @NonNull
  public final TextView tvRepeatValue;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTimeValue;

  @NonNull
  public final TextView tvTimezoneValue;

  @NonNull
  public final TextView tvTitle;

  /**
   * weekdayGroup is the last lookup in bind, so its absence is reported only when every other view
   * was found.
   */
  @NonNull
  public final LinearLayout weekdayGroup;

  /**
   * Private, so the only path to an instance is bind. Many parameters share the type TextView or
   * LinearLayout, so the compiler cannot catch two of them passed in swapped positions; the
   * argument order in bind must match this list exactly.
   */
  private ActivityAutomationConditionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack, @NonNull TextView btnConfirm,
      @NonNull LinearLayout cardConditionType, @NonNull LinearLayout cardDeviceStatus,
      @NonNull LinearLayout cardTime, @NonNull EditText etNumberValue,
      @NonNull EditText etTextValue, @NonNull ConstraintLayout headerBar,
      @NonNull LinearLayout layoutBoolValue, @NonNull LinearLayout layoutBoolValueOptions,
      @NonNull LinearLayout layoutConditionType, @NonNull LinearLayout layoutNumberValue,
      @NonNull LinearLayout layoutOperatorOptions, @NonNull LinearLayout layoutPercentageValue,
      @NonNull LinearLayout layoutTextValue, @NonNull TextView optionBoolOff,
      @NonNull TextView optionBoolOn, @NonNull TextView optionDeviceStatus,
      @NonNull TextView optionTime, @NonNull TextView optionWeekFri,
      @NonNull TextView optionWeekMon, @NonNull TextView optionWeekSat,
      @NonNull TextView optionWeekSun, @NonNull TextView optionWeekThu,
      @NonNull TextView optionWeekTue, @NonNull TextView optionWeekWed,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout rowDevice,
      @NonNull LinearLayout rowEnumValue, @NonNull LinearLayout rowOperator,
      @NonNull LinearLayout rowProperty, @NonNull LinearLayout rowRepeat,
      @NonNull LinearLayout rowTime, @NonNull LinearLayout rowTimezone,
      @NonNull SeekBar seekPercentageValue, @NonNull TextView tvDeviceValue,
      @NonNull TextView tvEnumValue, @NonNull TextView tvOperatorValue,
      @NonNull TextView tvPercentageMax, @NonNull TextView tvPercentageMin,
      @NonNull TextView tvPercentageValue, @NonNull TextView tvPropertyHint,
      @NonNull TextView tvPropertyValue, @NonNull TextView tvRepeatValue,
      @NonNull TextView tvStatus, @NonNull TextView tvSummary, @NonNull TextView tvTimeValue,
      @NonNull TextView tvTimezoneValue, @NonNull TextView tvTitle,
      @NonNull LinearLayout weekdayGroup) {
    // Plain assignments with no checks, since bind has already rejected every null view before
    // calling here.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.cardConditionType = cardConditionType;
    this.cardDeviceStatus = cardDeviceStatus;
    this.cardTime = cardTime;
    this.etNumberValue = etNumberValue;
    this.etTextValue = etTextValue;
    this.headerBar = headerBar;
    this.layoutBoolValue = layoutBoolValue;
    this.layoutBoolValueOptions = layoutBoolValueOptions;
    this.layoutConditionType = layoutConditionType;
    this.layoutNumberValue = layoutNumberValue;
    this.layoutOperatorOptions = layoutOperatorOptions;
    this.layoutPercentageValue = layoutPercentageValue;
    this.layoutTextValue = layoutTextValue;
    this.optionBoolOff = optionBoolOff;
    this.optionBoolOn = optionBoolOn;
    this.optionDeviceStatus = optionDeviceStatus;
    this.optionTime = optionTime;
    this.optionWeekFri = optionWeekFri;
    this.optionWeekMon = optionWeekMon;
    this.optionWeekSat = optionWeekSat;
    this.optionWeekSun = optionWeekSun;
    this.optionWeekThu = optionWeekThu;
    this.optionWeekTue = optionWeekTue;
    this.optionWeekWed = optionWeekWed;
    this.progressBar = progressBar;
    this.rowDevice = rowDevice;
    this.rowEnumValue = rowEnumValue;
    this.rowOperator = rowOperator;
    this.rowProperty = rowProperty;
    this.rowRepeat = rowRepeat;
    this.rowTime = rowTime;
    this.rowTimezone = rowTimezone;
    this.seekPercentageValue = seekPercentageValue;
    this.tvDeviceValue = tvDeviceValue;
    this.tvEnumValue = tvEnumValue;
    this.tvOperatorValue = tvOperatorValue;
    this.tvPercentageMax = tvPercentageMax;
    this.tvPercentageMin = tvPercentageMin;
    this.tvPercentageValue = tvPercentageValue;
    this.tvPropertyHint = tvPropertyHint;
    this.tvPropertyValue = tvPropertyValue;
    this.tvRepeatValue = tvRepeatValue;
    this.tvStatus = tvStatus;
    this.tvSummary = tvSummary;
    this.tvTimeValue = tvTimeValue;
    this.tvTimezoneValue = tvTimezoneValue;
    this.tvTitle = tvTitle;
    this.weekdayGroup = weekdayGroup;
  }

  /**
   * Returns the same root passed to bind, typed as ConstraintLayout to narrow ViewBinding's View
   * return type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityAutomationConditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_automation_condition and returns its binding; passing attachToParent as true
   * needs a non-null parent, since parent.addView is then called on it.
   */
  @NonNull
  public static ActivityAutomationConditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, so parent is used only to build the root's layout
    // params. With true the inflater would return parent instead of the layout's own root, and
    // bind needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_automation_condition, parent, false);
    // Attaching is done here explicitly, after inflation, so that root stays the layout's own root
    // view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Looks up every view id under rootView in a fixed order and builds the binding, or throws
   * NullPointerException naming the first id that is absent.
   */
  @NonNull
  public static ActivityAutomationConditionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is the single exit for all failures. Each lookup first stores its id in
    // id, so on break id names exactly the missing view. For example, if every view up to tvStatus
    // exists but tvSummary does not, the break at the tvSummary check leaves id equal to
    // R.id.tvSummary, and the message ends with that resource name.
    missingId: {
      // id is written before each lookup, not after, so it always holds the id being checked when
      // a break happens.
      id = R.id.btnBack;
      // findChildViewById searches the children of rootView and returns null when none has the id;
      // the null check below turns that into a break.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cardConditionType;
      LinearLayout cardConditionType = ViewBindings.findChildViewById(rootView, id);
      if (cardConditionType == null) {
        break missingId;
      }

      id = R.id.cardDeviceStatus;
      LinearLayout cardDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceStatus == null) {
        break missingId;
      }

      id = R.id.cardTime;
      LinearLayout cardTime = ViewBindings.findChildViewById(rootView, id);
      if (cardTime == null) {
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

      id = R.id.layoutConditionType;
      LinearLayout layoutConditionType = ViewBindings.findChildViewById(rootView, id);
      if (layoutConditionType == null) {
        break missingId;
      }

      id = R.id.layoutNumberValue;
      LinearLayout layoutNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutNumberValue == null) {
        break missingId;
      }

      id = R.id.layoutOperatorOptions;
      LinearLayout layoutOperatorOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOperatorOptions == null) {
        break missingId;
      }

      id = R.id.layoutPercentageValue;
      LinearLayout layoutPercentageValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutPercentageValue == null) {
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

      id = R.id.optionDeviceStatus;
      TextView optionDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (optionDeviceStatus == null) {
        break missingId;
      }

      id = R.id.optionTime;
      TextView optionTime = ViewBindings.findChildViewById(rootView, id);
      if (optionTime == null) {
        break missingId;
      }

      id = R.id.optionWeekFri;
      TextView optionWeekFri = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekFri == null) {
        break missingId;
      }

      id = R.id.optionWeekMon;
      TextView optionWeekMon = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekMon == null) {
        break missingId;
      }

      id = R.id.optionWeekSat;
      TextView optionWeekSat = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekSat == null) {
        break missingId;
      }

      id = R.id.optionWeekSun;
      TextView optionWeekSun = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekSun == null) {
        break missingId;
      }

      id = R.id.optionWeekThu;
      TextView optionWeekThu = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekThu == null) {
        break missingId;
      }

      id = R.id.optionWeekTue;
      TextView optionWeekTue = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekTue == null) {
        break missingId;
      }

      id = R.id.optionWeekWed;
      TextView optionWeekWed = ViewBindings.findChildViewById(rootView, id);
      if (optionWeekWed == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rowDevice;
      LinearLayout rowDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowDevice == null) {
        break missingId;
      }

      id = R.id.rowEnumValue;
      LinearLayout rowEnumValue = ViewBindings.findChildViewById(rootView, id);
      if (rowEnumValue == null) {
        break missingId;
      }

      id = R.id.rowOperator;
      LinearLayout rowOperator = ViewBindings.findChildViewById(rootView, id);
      if (rowOperator == null) {
        break missingId;
      }

      id = R.id.rowProperty;
      LinearLayout rowProperty = ViewBindings.findChildViewById(rootView, id);
      if (rowProperty == null) {
        break missingId;
      }

      id = R.id.rowRepeat;
      LinearLayout rowRepeat = ViewBindings.findChildViewById(rootView, id);
      if (rowRepeat == null) {
        break missingId;
      }

      id = R.id.rowTime;
      LinearLayout rowTime = ViewBindings.findChildViewById(rootView, id);
      if (rowTime == null) {
        break missingId;
      }

      id = R.id.rowTimezone;
      LinearLayout rowTimezone = ViewBindings.findChildViewById(rootView, id);
      if (rowTimezone == null) {
        break missingId;
      }

      id = R.id.seekPercentageValue;
      SeekBar seekPercentageValue = ViewBindings.findChildViewById(rootView, id);
      if (seekPercentageValue == null) {
        break missingId;
      }

      id = R.id.tvDeviceValue;
      TextView tvDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceValue == null) {
        break missingId;
      }

      id = R.id.tvEnumValue;
      TextView tvEnumValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEnumValue == null) {
        break missingId;
      }

      id = R.id.tvOperatorValue;
      TextView tvOperatorValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOperatorValue == null) {
        break missingId;
      }

      id = R.id.tvPercentageMax;
      TextView tvPercentageMax = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentageMax == null) {
        break missingId;
      }

      id = R.id.tvPercentageMin;
      TextView tvPercentageMin = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentageMin == null) {
        break missingId;
      }

      id = R.id.tvPercentageValue;
      TextView tvPercentageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentageValue == null) {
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

      id = R.id.tvRepeatValue;
      TextView tvRepeatValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatValue == null) {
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

      id = R.id.tvTimeValue;
      TextView tvTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeValue == null) {
        break missingId;
      }

      id = R.id.tvTimezoneValue;
      TextView tvTimezoneValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTimezoneValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.weekdayGroup;
      LinearLayout weekdayGroup = ViewBindings.findChildViewById(rootView, id);
      if (weekdayGroup == null) {
        break missingId;
      }

      // Reached only when all 50 lookups succeeded. The cast requires rootView to be a
      // ConstraintLayout, so a root of another type throws ClassCastException here even though
      // every child was found.
      return new ActivityAutomationConditionBinding((ConstraintLayout) rootView, btnBack, btnConfirm,
          cardConditionType, cardDeviceStatus, cardTime, etNumberValue, etTextValue, headerBar,
          layoutBoolValue, layoutBoolValueOptions, layoutConditionType, layoutNumberValue,
          layoutOperatorOptions, layoutPercentageValue, layoutTextValue, optionBoolOff,
          optionBoolOn, optionDeviceStatus, optionTime, optionWeekFri, optionWeekMon, optionWeekSat,
          optionWeekSun, optionWeekThu, optionWeekTue, optionWeekWed, progressBar, rowDevice,
          rowEnumValue, rowOperator, rowProperty, rowRepeat, rowTime, rowTimezone,
          seekPercentageValue, tvDeviceValue, tvEnumValue, tvOperatorValue, tvPercentageMax,
          tvPercentageMin, tvPercentageValue, tvPropertyHint, tvPropertyValue, tvRepeatValue,
          tvStatus, tvSummary, tvTimeValue, tvTimezoneValue, tvTitle, weekdayGroup);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, so the message names the view rather than giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced, so callers
    // handling a failed bind or inflate must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
