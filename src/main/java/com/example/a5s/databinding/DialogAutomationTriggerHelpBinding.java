/*
 * Wraps the root of the trigger help dialog layout without exposing any child views, so getRoot is
 * its only accessor. The inflate overloads inflate R.layout.dialog_automation_trigger_help and
 * pass the result to bind, which only checks for null and casts to FrameLayout.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.a5s.R;

public final class DialogAutomationTriggerHelpBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private DialogAutomationTriggerHelpBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutomationTriggerHelpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutomationTriggerHelpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_automation_trigger_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutomationTriggerHelpBinding bind(@NonNull View rootView) {
        // Null is rejected explicitly here, since no child lookup would otherwise touch rootView.
        if (rootView != null) {
            // There are no children to verify, so the only failure left is a ClassCastException if
            // the root is not a FrameLayout.
            return new DialogAutomationTriggerHelpBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
