/*
 * Holds typed references to the views of the effective-time picker dialog so callers can reach
 * them without repeated id lookups. A caller gets an instance from either inflate overload or from
 * bind. The inflate overloads inflate R.layout.dialog_automation_effective_time_picker and pass
 * the root to bind. bind takes a view that already holds this layout, looks up all eleven required
 * children by id, and builds the instance only when every one is found. All fields are final, so
 * each reference stays fixed for the life of the binding.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogAutomationEffectiveTimePickerBinding implements ViewBinding {
    /**
     * The layout's top-level view, returned by getRoot. bind casts the view it receives to
     * FrameLayout only after every child lookup succeeds, so a root of another type fails with
     * ClassCastException at that point.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnAnyTime;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final TextView btnCustomTime;

    @NonNull
    public final LinearLayout layoutEffectiveTimeMode;

    @NonNull
    public final LinearLayout layoutEffectiveTimeRangePicker;

    /**
     * The four pickers are exposed as they are. This class sets no ranges, values or listeners on
     * them, so hour and minute bounds must be set by whoever uses the binding.
     */
    @NonNull
    public final NumberPicker pickerEndHour;

    @NonNull
    public final NumberPicker pickerEndMinute;

    @NonNull
    public final NumberPicker pickerStartHour;

    @NonNull
    public final NumberPicker pickerStartMinute;

    @NonNull
    public final TextView tvPreviewRange;

    /**
     * The constructor is private, so instances come only from bind, which passes a non-null
     * reference for every argument.
     */
    private DialogAutomationEffectiveTimePickerBinding(@NonNull FrameLayout rootView,
            @NonNull TextView btnAnyTime, @NonNull TextView btnCancel, @NonNull TextView btnConfirm,
            @NonNull TextView btnCustomTime, @NonNull LinearLayout layoutEffectiveTimeMode,
            @NonNull LinearLayout layoutEffectiveTimeRangePicker, @NonNull NumberPicker pickerEndHour,
            @NonNull NumberPicker pickerEndMinute, @NonNull NumberPicker pickerStartHour,
            @NonNull NumberPicker pickerStartMinute, @NonNull TextView tvPreviewRange) {
        this.rootView = rootView;
        this.btnAnyTime = btnAnyTime;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.btnCustomTime = btnCustomTime;
        this.layoutEffectiveTimeMode = layoutEffectiveTimeMode;
        this.layoutEffectiveTimeRangePicker = layoutEffectiveTimeRangePicker;
        this.pickerEndHour = pickerEndHour;
        this.pickerEndMinute = pickerEndMinute;
        this.pickerStartHour = pickerStartHour;
        this.pickerStartMinute = pickerStartMinute;
        this.tvPreviewRange = tvPreviewRange;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutomationEffectiveTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root is created without layout params from any
        // parent and is attached to nothing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutomationEffectiveTimePickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to LayoutInflater so the call returns the layout's own root rather
        // than the parent. The parent is still used to build layout params, and attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.dialog_automation_effective_time_picker, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutomationEffectiveTimePickerBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing.
        int id;
        // Each lookup breaks out of this labeled block on null, skipping the return and falling
        // through to the throw. Lookups run in a fixed order and the first missing view stops the
        // rest. For example, if btnAnyTime and btnCancel are found but btnConfirm is not, id is
        // R.id.btnConfirm when the exception is built.
        missingId: {
            id = R.id.btnAnyTime;
            // findChildViewById searches the descendants of rootView. The cast assumes the view
            // carrying this id is a TextView; any other type throws ClassCastException rather than
            // breaking out.
            TextView btnAnyTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnAnyTime == null) {
                break missingId;
            }
            id = R.id.btnCancel;
            TextView btnCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }
            id = R.id.btnConfirm;
            TextView btnConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }
            id = R.id.btnCustomTime;
            TextView btnCustomTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnCustomTime == null) {
                break missingId;
            }
            id = R.id.layoutEffectiveTimeMode;
            LinearLayout layoutEffectiveTimeMode = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutEffectiveTimeMode == null) {
                break missingId;
            }
            id = R.id.layoutEffectiveTimeRangePicker;
            LinearLayout layoutEffectiveTimeRangePicker = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutEffectiveTimeRangePicker == null) {
                break missingId;
            }
            id = R.id.pickerEndHour;
            NumberPicker pickerEndHour = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerEndHour == null) {
                break missingId;
            }
            id = R.id.pickerEndMinute;
            NumberPicker pickerEndMinute = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerEndMinute == null) {
                break missingId;
            }
            id = R.id.pickerStartHour;
            NumberPicker pickerStartHour = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerStartHour == null) {
                break missingId;
            }
            id = R.id.pickerStartMinute;
            NumberPicker pickerStartMinute = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerStartMinute == null) {
                break missingId;
            }
            id = R.id.tvPreviewRange;
            TextView tvPreviewRange = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPreviewRange == null) {
                break missingId;
            }
            return new DialogAutomationEffectiveTimePickerBinding((FrameLayout) rootView, btnAnyTime, btnCancel,
                    btnConfirm, btnCustomTime, layoutEffectiveTimeMode, layoutEffectiveTimeRangePicker,
                    pickerEndHour, pickerEndMinute, pickerStartHour, pickerStartMinute, tvPreviewRange);
        }
        // getResourceName turns the numeric id into its full resource name, so the message shows
        // which entry is missing.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
