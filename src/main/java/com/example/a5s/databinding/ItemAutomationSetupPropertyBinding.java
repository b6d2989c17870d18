/*
 * Binds the item_automation_setup_property layout, a LinearLayout row holding two ImageViews, a
 * PecronsSwitchView and two TextViews. The static inflate methods create the views and delegate to
 * bind, which also works on a row that is already inflated. bind checks each required child in
 * turn and builds the binding only when all five exist. Fields are final and set once in the
 * private constructor, so the references stay fixed for the binding's lifetime.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;
import com.example.a5s.ui.xml.PecronsSwitchView;

public final class ItemAutomationSetupPropertyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivCheck;

    @NonNull
    public final ImageView ivChevron;

    @NonNull
    public final PecronsSwitchView switchProperty;

    @NonNull
    public final TextView tvPropertySubtitle;

    @NonNull
    public final TextView tvPropertyTitle;

    private ItemAutomationSetupPropertyBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
            @NonNull ImageView ivChevron, @NonNull PecronsSwitchView switchProperty,
            @NonNull TextView tvPropertySubtitle, @NonNull TextView tvPropertyTitle) {
        this.rootView = rootView;
        this.ivCheck = ivCheck;
        this.ivChevron = ivChevron;
        this.switchProperty = switchProperty;
        this.tvPropertySubtitle = tvPropertySubtitle;
        this.tvPropertyTitle = tvPropertyTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAutomationSetupPropertyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAutomationSetupPropertyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is handled here rather than by the inflater, which receives false. A null
        // parent combined with attachToParent true throws a NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_automation_setup_property, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAutomationSetupPropertyBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id being tried, so after an early break it identifies the missing
        // view. With ivChevron and switchProperty both gone, the error names ivChevron.
        missingId: {
            id = R.id.ivCheck;
            ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivCheck == null) {
                break missingId;
            }

            id = R.id.ivChevron;
            ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
            if (ivChevron == null) {
                break missingId;
            }

            id = R.id.switchProperty;
            // The generic lookup is cast to PecronsSwitchView on assignment, so a view of another
            // type under this id raises ClassCastException instead of a missing-view error.
            PecronsSwitchView switchProperty = ViewBindings.findChildViewById(rootView, id);
            if (switchProperty == null) {
                break missingId;
            }

            id = R.id.tvPropertySubtitle;
            TextView tvPropertySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertySubtitle == null) {
                break missingId;
            }

            id = R.id.tvPropertyTitle;
            TextView tvPropertyTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPropertyTitle == null) {
                break missingId;
            }

            return new ItemAutomationSetupPropertyBinding((LinearLayout) rootView, ivCheck, ivChevron, switchProperty,
                    tvPropertySubtitle, tvPropertyTitle);
        }
        // Converts the failed id to its resource name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
