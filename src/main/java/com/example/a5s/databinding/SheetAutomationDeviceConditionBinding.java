/*
 * Gives typed access to the views of the automation device-condition sheet: cancel and confirm
 * texts, a device icon and name, a RecyclerView for properties, an empty-state text and a title.
 * inflate reads R.layout.sheet_automation_device_condition and passes the root to bind. Bind
 * resolves the seven children by id and returns a binding only when all of them are present.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class SheetAutomationDeviceConditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSheetCancel;

  @NonNull
  public final TextView btnSheetConfirm;

  @NonNull
  public final ImageView ivSheetDevice;

  /**
   * Only the reference is held; this class sets no adapter or layout manager on the RecyclerView.
   */
  @NonNull
  public final RecyclerView rvSheetProperties;

  @NonNull
  public final TextView tvSheetDeviceName;

  /**
   * Required like every other child, so the layout must contain this view for bind to succeed.
   */
  @NonNull
  public final TextView tvSheetEmpty;

  @NonNull
  public final TextView tvSheetTitle;

  private SheetAutomationDeviceConditionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSheetCancel, @NonNull TextView btnSheetConfirm,
      @NonNull ImageView ivSheetDevice, @NonNull RecyclerView rvSheetProperties,
      @NonNull TextView tvSheetDeviceName, @NonNull TextView tvSheetEmpty,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.btnSheetCancel = btnSheetCancel;
    this.btnSheetConfirm = btnSheetConfirm;
    this.ivSheetDevice = ivSheetDevice;
    this.rvSheetProperties = rvSheetProperties;
    this.tvSheetDeviceName = tvSheetDeviceName;
    this.tvSheetEmpty = tvSheetEmpty;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetAutomationDeviceConditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the inflated root is added to parent by hand, so parent must be
   * non-null then; otherwise parent only supplies layout params.
   */
  @NonNull
  public static SheetAutomationDeviceConditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_automation_device_condition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetAutomationDeviceConditionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If the layout lacked rvSheetProperties, the three lookups before it would succeed and id
    // would end as R.id.rvSheetProperties. tvSheetDeviceName, tvSheetEmpty and tvSheetTitle would
    // then never be searched.
    missingId: {
      id = R.id.btnSheetCancel;
      TextView btnSheetCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetCancel == null) {
        break missingId;
      }

      id = R.id.btnSheetConfirm;
      TextView btnSheetConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetConfirm == null) {
        break missingId;
      }

      id = R.id.ivSheetDevice;
      ImageView ivSheetDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivSheetDevice == null) {
        break missingId;
      }

      id = R.id.rvSheetProperties;
      // findChildViewById is generic, so its result is assigned to RecyclerView with no explicit
      // cast; a view of another class under this id fails with ClassCastException at this
      // assignment.
      RecyclerView rvSheetProperties = ViewBindings.findChildViewById(rootView, id);
      if (rvSheetProperties == null) {
        break missingId;
      }

      id = R.id.tvSheetDeviceName;
      TextView tvSheetDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetDeviceName == null) {
        break missingId;
      }

      id = R.id.tvSheetEmpty;
      TextView tvSheetEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetEmpty == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // Builds the binding only after all seven lookups returned non-null views; the root must
      // also be a LinearLayout for the cast to succeed.
      return new SheetAutomationDeviceConditionBinding((LinearLayout) rootView, btnSheetCancel,
          btnSheetConfirm, ivSheetDevice, rvSheetProperties, tvSheetDeviceName, tvSheetEmpty,
          tvSheetTitle);
    }
    // Resolves the int id held at the break into its resource name for the message, so the report
    // covers only the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
