/*
 * Binds the item_ble_guide_card layout, a LinearLayout holding one ImageView and one TextView, and
 * exposes both as final fields. inflate creates the views and passes the root to bind, which
 * returns the binding only when both children are found and otherwise throws, naming the missing
 * id.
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

public final class ItemBleGuideCardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivGuide;

    @NonNull
    public final TextView tvGuideModel;

    private ItemBleGuideCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivGuide,
            @NonNull TextView tvGuideModel) {
        this.rootView = rootView;
        this.ivGuide = ivGuide;
        this.tvGuideModel = tvGuideModel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBleGuideCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBleGuideCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only informs layout parameters here. Attachment waits for addView, and
        // requesting it with a null parent throws a NullPointerException.
        View root = inflater.inflate(R.layout.item_ble_guide_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBleGuideCardBinding bind(@NonNull View rootView) {
        int id;
        // ivGuide is checked before tvGuideModel, so when both are absent the exception names
        // ivGuide, since id still holds that value when the block is left.
        missingId: {
            id = R.id.ivGuide;
            ImageView ivGuide = ViewBindings.findChildViewById(rootView, id);
            if (ivGuide == null) {
                break missingId;
            }

            id = R.id.tvGuideModel;
            TextView tvGuideModel = ViewBindings.findChildViewById(rootView, id);
            if (tvGuideModel == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root and throws ClassCastException otherwise.
            return new ItemBleGuideCardBinding((LinearLayout) rootView, ivGuide, tvGuideModel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
