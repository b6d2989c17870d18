/*
 * Binds the item_ble_device layout, a LinearLayout root with one ImageView and five TextViews.
 * inflate builds the tree and delegates to bind, which finds all six children by id and returns a
 * binding only when every one is present. Otherwise it throws a NullPointerException naming the
 * first missing id. The binding keeps no state beyond these fixed view references.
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

public final class ItemBleDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivModel;

    @NonNull
    public final TextView tvAddr;

    @NonNull
    public final TextView tvBond;

    @NonNull
    public final TextView tvModel;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvTransport;

    private ItemBleDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivModel,
            @NonNull TextView tvAddr, @NonNull TextView tvBond, @NonNull TextView tvModel,
            @NonNull TextView tvName, @NonNull TextView tvTransport) {
        this.rootView = rootView;
        this.ivModel = ivModel;
        this.tvAddr = tvAddr;
        this.tvBond = tvBond;
        this.tvModel = tvModel;
        this.tvName = tvName;
        this.tvTransport = tvTransport;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached; the parent, when given, only shapes the layout parameters until
        // addView attaches the root on request. attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.item_ble_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBleDeviceBinding bind(@NonNull View rootView) {
        int id;
        // Children are checked in declaration order, ivModel first and tvTransport last. A break
        // leaves id at the failing lookup, so if tvAddr and tvName are both missing, the message
        // names tvAddr.
        missingId: {
            id = R.id.ivModel;
            ImageView ivModel = ViewBindings.findChildViewById(rootView, id);
            if (ivModel == null) {
                break missingId;
            }

            id = R.id.tvAddr;
            TextView tvAddr = ViewBindings.findChildViewById(rootView, id);
            if (tvAddr == null) {
                break missingId;
            }

            id = R.id.tvBond;
            TextView tvBond = ViewBindings.findChildViewById(rootView, id);
            if (tvBond == null) {
                break missingId;
            }

            id = R.id.tvModel;
            TextView tvModel = ViewBindings.findChildViewById(rootView, id);
            if (tvModel == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvTransport;
            TextView tvTransport = ViewBindings.findChildViewById(rootView, id);
            if (tvTransport == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; the cast to LinearLayout throws
            // ClassCastException for any other root type.
            return new ItemBleDeviceBinding((LinearLayout) rootView, ivModel, tvAddr, tvBond, tvModel, tvName,
                    tvTransport);
        }
        // getResourceName gives the full package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
