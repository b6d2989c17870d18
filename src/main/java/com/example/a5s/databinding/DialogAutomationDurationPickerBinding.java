/*
 * Binds the dialog_automation_duration_picker layout. The inflate methods inflate it and pass the
 * root to bind. bind finds two TextView buttons, three NumberPicker fields and a preview TextView
 * under a FrameLayout root, in that order. It then either stores them in final fields or throws
 * NullPointerException naming the first ID not found. Nothing here sets picker ranges or values;
 * the binding only hands out the views.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Instances exist only after bind has found all six required views, since the constructor is
 * private.
 */
public final class DialogAutomationDurationPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  /**
   * Each picker field is a NumberPicker, whose range comes from setMinValue and setMaxValue; this
   * class sets neither.
   */
  @NonNull
  public final NumberPicker pickerHour;

  @NonNull
  public final NumberPicker pickerMinute;

  @NonNull
  public final NumberPicker pickerSecond;

  /**
   * tvPreviewDuration is a plain TextView; this class writes nothing to it.
   */
  @NonNull
  public final TextView tvPreviewDuration;

  private DialogAutomationDurationPickerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull NumberPicker pickerHour,
      @NonNull NumberPicker pickerMinute, @NonNull NumberPicker pickerSecond,
      @NonNull TextView tvPreviewDuration) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.pickerHour = pickerHour;
    this.pickerMinute = pickerMinute;
    this.pickerSecond = pickerSecond;
    this.tvPreviewDuration = tvPreviewDuration;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAutomationDurationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAutomationDurationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own FrameLayout root; parent only
    // supplies the LayoutParams type.
    View root = inflater.inflate(R.layout.dialog_automation_duration_picker, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAutomationDurationPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks to the shared error path below with id still set to the ID just
    // tried.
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

      // The pickers are looked up hour, minute, second. If pickerMinute is missing, id is
      // R.id.pickerMinute at the break, and pickerSecond and tvPreviewDuration are not searched.
      id = R.id.pickerHour;
      NumberPicker pickerHour = ViewBindings.findChildViewById(rootView, id);
      if (pickerHour == null) {
        break missingId;
      }

      id = R.id.pickerMinute;
      NumberPicker pickerMinute = ViewBindings.findChildViewById(rootView, id);
      if (pickerMinute == null) {
        break missingId;
      }

      id = R.id.pickerSecond;
      NumberPicker pickerSecond = ViewBindings.findChildViewById(rootView, id);
      if (pickerSecond == null) {
        break missingId;
      }

      id = R.id.tvPreviewDuration;
      TextView tvPreviewDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewDuration == null) {
        break missingId;
      }

      // btnCancel and btnConfirm are both TextView and the three pickers are all NumberPicker, so
      // swapped arguments would still compile. The order must match the constructor. A root that
      // is not a FrameLayout throws ClassCastException here.
      return new DialogAutomationDurationPickerBinding((FrameLayout) rootView, btnCancel, btnConfirm,
          pickerHour, pickerMinute, pickerSecond, tvPreviewDuration);
    }
    // Reached only by a break; getResourceName gives the missing ID's readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
