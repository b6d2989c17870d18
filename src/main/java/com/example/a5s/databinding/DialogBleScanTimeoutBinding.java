/*
 * Holds typed references to the views of the sheet shown when a BLE scan times out: an image close
 * button and a text button to continue scanning. The inflate overloads inflate
 * R.layout.dialog_ble_scan_timeout and pass the root to bind. bind requires both children, throws
 * NullPointerException naming the first one missing, and casts the root to LinearLayout.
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

public final class DialogBleScanTimeoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * An ImageView, not a TextView, so click handling is attached to the image itself. bind throws
     * ClassCastException if the view with this id is another type.
     */
    @NonNull
    public final ImageView btnCloseSheet;

    @NonNull
    public final TextView btnKeepScanning;

    private DialogBleScanTimeoutBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnCloseSheet, @NonNull TextView btnKeepScanning) {
        this.rootView = rootView;
        this.btnCloseSheet = btnCloseSheet;
        this.btnKeepScanning = btnKeepScanning;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBleScanTimeoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBleScanTimeoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With false passed, the inflater returns the layout's root, and parent only supplies
        // layout params.
        View root = inflater.inflate(R.layout.dialog_ble_scan_timeout, parent, false);
        // A true attachToParent requires a non-null parent for this addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBleScanTimeoutBinding bind(@NonNull View rootView) {
        int id;
        // btnCloseSheet is checked first, so if both views are missing the error names
        // btnCloseSheet.
        missingId: {
            id = R.id.btnCloseSheet;
            ImageView btnCloseSheet = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnCloseSheet == null) {
                break missingId;
            }
            id = R.id.btnKeepScanning;
            TextView btnKeepScanning = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnKeepScanning == null) {
                break missingId;
            }
            return new DialogBleScanTimeoutBinding((LinearLayout) rootView, btnCloseSheet, btnKeepScanning);
        }
        // The missing id is turned into its resource name for the exception message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
