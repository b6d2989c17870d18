/*
 * Holds typed references to the views of a single-time picker dialog: hour and minute pickers, a
 * preview text and cancel and confirm buttons. The inflate overloads inflate
 * R.layout.dialog_automation_time_picker and hand the root to bind. bind looks up all five
 * children by id in order, throws on the first one not found, and otherwise wraps them with the
 * root cast to FrameLayout.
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

public final class DialogAutomationTimePickerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    /**
     * Exposed without any configuration. Setting the minimum, maximum and current values of the
     * hour and minute pickers is left to the binding's user.
     */
    @NonNull
    public final NumberPicker pickerHour;

    @NonNull
    public final NumberPicker pickerMinute;

    @NonNull
    public final TextView tvPreviewTime;

    /**
     * The constructor is private, so bind is the only path that creates instances, and it passes
     * only non-null views.
     */
    private DialogAutomationTimePickerBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
            @NonNull TextView btnConfirm, @NonNull NumberPicker pickerHour, @NonNull NumberPicker pickerMinute,
            @NonNull TextView tvPreviewTime) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.pickerHour = pickerHour;
        this.pickerMinute = pickerMinute;
        this.tvPreviewTime = tvPreviewTime;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutomationTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutomationTimePickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater so the inflated root, not the parent, is returned.
        // Attaching is done explicitly afterwards.
        View root = inflater.inflate(R.layout.dialog_automation_time_picker, parent, false);
        // Attaching requires a non-null parent; a null parent with attachToParent true throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutomationTimePickerBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before every lookup, so on a break it names the view that failed. If
        // pickerHour is missing, pickerMinute and tvPreviewTime are never looked up.
        missingId: {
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
            id = R.id.pickerHour;
            NumberPicker pickerHour = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerHour == null) {
                break missingId;
            }
            id = R.id.pickerMinute;
            NumberPicker pickerMinute = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
            if (pickerMinute == null) {
                break missingId;
            }
            id = R.id.tvPreviewTime;
            TextView tvPreviewTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPreviewTime == null) {
                break missingId;
            }
            return new DialogAutomationTimePickerBinding((FrameLayout) rootView, btnCancel, btnConfirm,
                    pickerHour, pickerMinute, tvPreviewTime);
        }
        // The message carries the resource name of the first missing id.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
