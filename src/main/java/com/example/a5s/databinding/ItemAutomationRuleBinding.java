/*
 * Holds the inflated item_automation_rule layout, whose root is a FrameLayout, together with ten
 * required child views: two TextViews, two ImageViews, four LinearLayout groups and a
 * PecronsSwitchView. Both inflate overloads produce the view tree and pass it to bind, which is
 * the single place where the children are resolved and the binding is built. Every field is final
 * and assigned once in the private constructor, so a binding never changes which views it points
 * at.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;
import com.example.a5s.ui.xml.PecronsSwitchView;

public final class ItemAutomationRuleBinding implements ViewBinding {
    /**
     * Declared as FrameLayout so getRoot can return that exact type; bind casts the incoming root
     * to it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView btnMore;

    @NonNull
    public final LinearLayout cardContent;

    @NonNull
    public final ImageView ivFlowArrow;

    @NonNull
    public final LinearLayout layoutActionIcons;

    @NonNull
    public final LinearLayout layoutConditionIcons;

    @NonNull
    public final LinearLayout layoutDragHint;

    @NonNull
    public final LinearLayout layoutVisualSummary;

    @NonNull
    public final PecronsSwitchView switchEnabled;

    @NonNull
    public final TextView tvExecution;

    @NonNull
    public final TextView tvTitle;

    private ItemAutomationRuleBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnMore,
            @NonNull LinearLayout cardContent, @NonNull ImageView ivFlowArrow,
            @NonNull LinearLayout layoutActionIcons, @NonNull LinearLayout layoutConditionIcons,
            @NonNull LinearLayout layoutDragHint, @NonNull LinearLayout layoutVisualSummary,
            @NonNull PecronsSwitchView switchEnabled, @NonNull TextView tvExecution, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnMore = btnMore;
        this.cardContent = cardContent;
        this.ivFlowArrow = ivFlowArrow;
        this.layoutActionIcons = layoutActionIcons;
        this.layoutConditionIcons = layoutConditionIcons;
        this.layoutDragHint = layoutDragHint;
        this.layoutVisualSummary = layoutVisualSummary;
        this.switchEnabled = switchEnabled;
        this.tvExecution = tvExecution;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAutomationRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAutomationRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can create matching layout parameters.
        // Attachment is never left to the inflater and is done with addView when requested.
        // Calling with attachToParent true and a null parent ends in a NullPointerException.
        View root = inflater.inflate(R.layout.item_automation_rule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAutomationRuleBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so when the block is left early, id names
        // the view that was not found. The ten views are checked in the order listed here; with
        // layoutDragHint and tvTitle both absent, the message names layoutDragHint.
        missingId: {
            id = R.id.btnMore;
            ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            id = R.id.cardContent;
            LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
            if (cardContent == null) {
                break missingId;
            }

            id = R.id.ivFlowArrow;
            ImageView ivFlowArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivFlowArrow == null) {
                break missingId;
            }

            id = R.id.layoutActionIcons;
            LinearLayout layoutActionIcons = ViewBindings.findChildViewById(rootView, id);
            if (layoutActionIcons == null) {
                break missingId;
            }

            id = R.id.layoutConditionIcons;
            LinearLayout layoutConditionIcons = ViewBindings.findChildViewById(rootView, id);
            if (layoutConditionIcons == null) {
                break missingId;
            }

            id = R.id.layoutDragHint;
            LinearLayout layoutDragHint = ViewBindings.findChildViewById(rootView, id);
            if (layoutDragHint == null) {
                break missingId;
            }

            id = R.id.layoutVisualSummary;
            LinearLayout layoutVisualSummary = ViewBindings.findChildViewById(rootView, id);
            if (layoutVisualSummary == null) {
                break missingId;
            }

            id = R.id.switchEnabled;
            // The generic lookup is cast to PecronsSwitchView on assignment, so a view of another
            // type under this id raises ClassCastException rather than yielding null.
            PecronsSwitchView switchEnabled = ViewBindings.findChildViewById(rootView, id);
            if (switchEnabled == null) {
                break missingId;
            }

            id = R.id.tvExecution;
            TextView tvExecution = ViewBindings.findChildViewById(rootView, id);
            if (tvExecution == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded; the cast throws ClassCastException if
            // the layout's root is not a FrameLayout.
            return new ItemAutomationRuleBinding((FrameLayout) rootView, btnMore, cardContent, ivFlowArrow,
                    layoutActionIcons, layoutConditionIcons, layoutDragHint, layoutVisualSummary, switchEnabled,
                    tvExecution, tvTitle);
        }
        // The numeric id is turned into its full resource name for the message, which includes the
        // package, type and entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
