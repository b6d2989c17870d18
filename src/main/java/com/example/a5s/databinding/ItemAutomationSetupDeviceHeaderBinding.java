/*
 * Binds the item_automation_setup_device_header layout, a LinearLayout root with one ImageView and
 * two TextViews, and exposes those three children as final fields. inflate defers all lookups to
 * bind, and bind either returns a binding holding all three children or throws.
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

public final class ItemAutomationSetupDeviceHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivDeviceImage;

    @NonNull
    public final TextView tvDeviceMeta;

    @NonNull
    public final TextView tvDeviceName;

    private ItemAutomationSetupDeviceHeaderBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivDeviceImage, @NonNull TextView tvDeviceMeta, @NonNull TextView tvDeviceName) {
        this.rootView = rootView;
        this.ivDeviceImage = ivDeviceImage;
        this.tvDeviceMeta = tvDeviceMeta;
        this.tvDeviceName = tvDeviceName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAutomationSetupDeviceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAutomationSetupDeviceHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached during inflation. With a non-null parent it still gets layout
        // parameters from that parent, and addView attaches it afterwards only if asked.
        View root = inflater.inflate(R.layout.item_automation_setup_device_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAutomationSetupDeviceHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order image, meta text, name text, and the first null result ends the
        // block. A layout lacking both tvDeviceMeta and tvDeviceName therefore reports
        // tvDeviceMeta.
        missingId: {
            id = R.id.ivDeviceImage;
            ImageView ivDeviceImage = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceImage == null) {
                break missingId;
            }

            id = R.id.tvDeviceMeta;
            TextView tvDeviceMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceMeta == null) {
                break missingId;
            }

            id = R.id.tvDeviceName;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            // The root cast fails with ClassCastException if the layout's top view is not a
            // LinearLayout.
            return new ItemAutomationSetupDeviceHeaderBinding((LinearLayout) rootView, ivDeviceImage, tvDeviceMeta,
                    tvDeviceName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
