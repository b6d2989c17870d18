/*
 * Holds typed references to the views of the notice shown before a device-share scan: an image
 * close button and a button that starts the scan. The inflate overloads inflate
 * R.layout.dialog_device_share_scan_notice and pass the root to bind. bind requires both children
 * and throws NullPointerException naming the first one missing. When both are found, it casts the
 * root to LinearLayout.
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

public final class DialogDeviceShareScanNoticeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as ImageView. A view with this id of any other type makes bind throw
     * ClassCastException.
     */
    @NonNull
    public final ImageView btnCloseSheet;

    @NonNull
    public final TextView btnStartScan;

    private DialogDeviceShareScanNoticeBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnCloseSheet, @NonNull TextView btnStartScan) {
        this.rootView = rootView;
        this.btnCloseSheet = btnCloseSheet;
        this.btnStartScan = btnStartScan;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDeviceShareScanNoticeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDeviceShareScanNoticeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the notice's own root; parent contributes only
        // layout params.
        View root = inflater.inflate(R.layout.dialog_device_share_scan_notice, parent, false);
        // This branch calls addView on parent, so parent must not be null when attachToParent is
        // true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDeviceShareScanNoticeBinding bind(@NonNull View rootView) {
        int id;
        // btnCloseSheet is looked up before btnStartScan, so when both are absent the exception
        // names btnCloseSheet.
        missingId: {
            id = R.id.btnCloseSheet;
            ImageView btnCloseSheet = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnCloseSheet == null) {
                break missingId;
            }
            id = R.id.btnStartScan;
            TextView btnStartScan = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnStartScan == null) {
                break missingId;
            }
            return new DialogDeviceShareScanNoticeBinding((LinearLayout) rootView, btnCloseSheet, btnStartScan);
        }
        // The failing id's resource name is placed into the exception message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
