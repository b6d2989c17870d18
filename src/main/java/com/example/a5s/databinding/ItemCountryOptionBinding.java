/*
 * Binds the item_country_option layout, a LinearLayout row with an ImageView and two TextViews,
 * and exposes them as final fields. Callers inflate through inflate, which delegates to bind, or
 * call bind directly on an existing row. In either case bind fails fast with a
 * NullPointerException when any of the three children is missing.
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

public final class ItemCountryOptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSelected;

    @NonNull
    public final TextView tvCountryMeta;

    @NonNull
    public final TextView tvCountryName;

    private ItemCountryOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSelected,
            @NonNull TextView tvCountryMeta, @NonNull TextView tvCountryName) {
        this.rootView = rootView;
        this.ivSelected = ivSelected;
        this.tvCountryMeta = tvCountryMeta;
        this.tvCountryName = tvCountryName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCountryOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCountryOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Never attached by the inflater itself; a supplied parent only provides layout
        // parameters. addView attaches the root when attachToParent is true, which requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_country_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCountryOptionBinding bind(@NonNull View rootView) {
        int id;
        // Checks run ivSelected, tvCountryMeta, tvCountryName, and the first null lookup exits
        // with id still set. Missing both tvCountryMeta and tvCountryName therefore yields a
        // message naming tvCountryMeta.
        missingId: {
            id = R.id.ivSelected;
            ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
            if (ivSelected == null) {
                break missingId;
            }

            id = R.id.tvCountryMeta;
            TextView tvCountryMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvCountryMeta == null) {
                break missingId;
            }

            id = R.id.tvCountryName;
            TextView tvCountryName = ViewBindings.findChildViewById(rootView, id);
            if (tvCountryName == null) {
                break missingId;
            }

            // The root must be a LinearLayout or the cast throws ClassCastException.
            return new ItemCountryOptionBinding((LinearLayout) rootView, ivSelected, tvCountryMeta, tvCountryName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
