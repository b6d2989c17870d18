/*
 * Wraps one inflated item_automation_kind_option layout and keeps direct references to its five
 * required child views, so callers reach them as fields instead of repeated lookups. Either
 * inflate overload builds the view tree and hands it to bind, which resolves every child id and
 * constructs the binding. bind can also be called on a view that was inflated elsewhere. The root
 * must be a LinearLayout and every listed id must be present, otherwise bind throws rather than
 * returning a partial binding.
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

public final class ItemAutomationKindOptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout iconContainer;

    @NonNull
    public final ImageView ivKindBadge;

    @NonNull
    public final ImageView ivKindIcon;

    @NonNull
    public final TextView tvKindHint;

    @NonNull
    public final TextView tvKindTitle;

    private ItemAutomationKindOptionBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout iconContainer,
            @NonNull ImageView ivKindBadge, @NonNull ImageView ivKindIcon, @NonNull TextView tvKindHint,
            @NonNull TextView tvKindTitle) {
        this.rootView = rootView;
        this.iconContainer = iconContainer;
        this.ivKindBadge = ivKindBadge;
        this.ivKindIcon = ivKindIcon;
        this.tvKindHint = tvKindHint;
        this.tvKindTitle = tvKindTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAutomationKindOptionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout parameters from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAutomationKindOptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false for attaching. The parent is still supplied so the
        // inflater can build layout parameters that suit it, and attaching is done by hand below.
        // If attachToParent is true while parent is null, addView fails with a
        // NullPointerException.
        View root = inflater.inflate(R.layout.item_automation_kind_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAutomationKindOptionBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block exits on the first lookup that returns null and leaves id set to that
        // view's id. For example, if both ivKindBadge and tvKindTitle are absent, only ivKindBadge
        // is reported because it is checked earlier.
        missingId: {
            id = R.id.iconContainer;
            FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
            if (iconContainer == null) {
                break missingId;
            }

            id = R.id.ivKindBadge;
            ImageView ivKindBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivKindBadge == null) {
                break missingId;
            }

            id = R.id.ivKindIcon;
            ImageView ivKindIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivKindIcon == null) {
                break missingId;
            }

            id = R.id.tvKindHint;
            TextView tvKindHint = ViewBindings.findChildViewById(rootView, id);
            if (tvKindHint == null) {
                break missingId;
            }

            id = R.id.tvKindTitle;
            TextView tvKindTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvKindTitle == null) {
                break missingId;
            }

            return new ItemAutomationKindOptionBinding((LinearLayout) rootView, iconContainer, ivKindBadge, ivKindIcon,
                    tvKindHint, tvKindTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
