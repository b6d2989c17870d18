/*
 * Holds typed references to the views of the property-condition dialog: a title, a row of operator
 * chips, a value area and cancel, clear and confirm buttons. The inflate overloads inflate
 * R.layout.dialog_automation_property_condition and pass the root to bind. bind resolves all six
 * children by id in a fixed order and throws as soon as one is missing. Only after every lookup
 * succeeds does it cast the root to LinearLayout and build the instance.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogAutomationPropertyConditionBinding implements ViewBinding {
    /**
     * The top-level view returned by getRoot. bind casts it to LinearLayout, so a layout with a
     * different root type fails with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnClear;

    @NonNull
    public final TextView btnConfirm;

    /**
     * Holds operator chips. This class puts nothing into it, so its children come from the layout
     * or from the binding's user.
     */
    @NonNull
    public final LinearLayout layoutOperatorChips;

    @NonNull
    public final TextView tvConditionTitle;

    /**
     * A FrameLayout slot for the value editor. Nothing here fills it, so whatever editor the
     * condition needs must be added by the caller.
     */
    @NonNull
    public final FrameLayout valueContainer;

    /**
     * Private, so every instance is built by bind with all six views already confirmed non-null.
     */
    private DialogAutomationPropertyConditionBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnCancel, @NonNull TextView btnClear, @NonNull TextView btnConfirm,
            @NonNull LinearLayout layoutOperatorChips, @NonNull TextView tvConditionTitle,
            @NonNull FrameLayout valueContainer) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnClear = btnClear;
        this.btnConfirm = btnConfirm;
        this.layoutOperatorChips = layoutOperatorChips;
        this.tvConditionTitle = tvConditionTitle;
        this.valueContainer = valueContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutomationPropertyConditionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutomationPropertyConditionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps the returned view as the layout's own root
        // while still using parent for layout params.
        View root = inflater.inflate(R.layout.dialog_automation_property_condition, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutomationPropertyConditionBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out of the labeled block. For example, a missing
        // layoutOperatorChips leaves id at R.id.layoutOperatorChips and skips the lookups for
        // tvConditionTitle and valueContainer.
        missingId: {
            id = R.id.btnCancel;
            TextView btnCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }
            id = R.id.btnClear;
            TextView btnClear = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }
            id = R.id.btnConfirm;
            TextView btnConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }
            id = R.id.layoutOperatorChips;
            LinearLayout layoutOperatorChips = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutOperatorChips == null) {
                break missingId;
            }
            id = R.id.tvConditionTitle;
            TextView tvConditionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvConditionTitle == null) {
                break missingId;
            }
            id = R.id.valueContainer;
            FrameLayout valueContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (valueContainer == null) {
                break missingId;
            }
            return new DialogAutomationPropertyConditionBinding((LinearLayout) rootView, btnCancel, btnClear,
                    btnConfirm, layoutOperatorChips, tvConditionTitle, valueContainer);
        }
        // Converts the failing id into its resource name so the thrown message identifies the
        // absent view.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
