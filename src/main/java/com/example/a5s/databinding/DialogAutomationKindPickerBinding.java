/*
 * Holds typed references to the views of the automation kind picker dialog: a title, a cancel
 * button and a container for the options. The inflate overloads inflate
 * R.layout.dialog_automation_kind_picker and hand the root to bind. bind requires all three
 * children and throws if any is absent.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogAutomationKindPickerBinding implements ViewBinding {
    /**
     * The root is cast to LinearLayout in bind, so the layout's top-level element must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnKindPickerCancel;

    /**
     * The options container is exposed empty-handed. This class adds no children to it, so the
     * option rows must be supplied by its user.
     */
    @NonNull
    public final LinearLayout layoutKindOptions;

    @NonNull
    public final TextView tvKindPickerTitle;

    private DialogAutomationKindPickerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnKindPickerCancel, @NonNull LinearLayout layoutKindOptions,
            @NonNull TextView tvKindPickerTitle) {
        this.rootView = rootView;
        this.btnKindPickerCancel = btnKindPickerCancel;
        this.layoutKindOptions = layoutKindOptions;
        this.tvKindPickerTitle = tvKindPickerTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutomationKindPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutomationKindPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater so the returned view is the layout root, not the parent.
        // Attaching happens only through addView below.
        View root = inflater.inflate(R.layout.dialog_automation_kind_picker, parent, false);
        // A true attachToParent with a null parent throws NullPointerException from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutomationKindPickerBinding bind(@NonNull View rootView) {
        int id;
        // Lookups stop at the first null, and id then holds that view's id for the error message.
        missingId: {
            id = R.id.btnKindPickerCancel;
            TextView btnKindPickerCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnKindPickerCancel == null) {
                break missingId;
            }
            id = R.id.layoutKindOptions;
            LinearLayout layoutKindOptions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutKindOptions == null) {
                break missingId;
            }
            id = R.id.tvKindPickerTitle;
            TextView tvKindPickerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvKindPickerTitle == null) {
                break missingId;
            }
            return new DialogAutomationKindPickerBinding((LinearLayout) rootView, btnKindPickerCancel,
                    layoutKindOptions, tvKindPickerTitle);
        }
        // The resource name of the missing id goes into the NullPointerException message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
