/*
 * Holds typed references to the views of the country picker dialog: a title, a search field, a
 * list of countries, an empty-state text and a close button. The inflate overloads inflate
 * R.layout.dialog_country_picker and give the root to bind. bind resolves all five children by id
 * in a fixed order, stops with NullPointerException at the first absent one, and casts the root to
 * FrameLayout.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogCountryPickerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnClose;

    @NonNull
    public final EditText etCountrySearch;

    /**
     * Exposed with no adapter or layout manager set here. The list shows nothing until the
     * binding's user installs both.
     */
    @NonNull
    public final RecyclerView rvCountries;

    @NonNull
    public final TextView tvDialogTitle;

    /**
     * The empty-state text is returned as is. Toggling its visibility against the list is up to
     * the caller.
     */
    @NonNull
    public final TextView tvEmpty;

    private DialogCountryPickerBinding(@NonNull FrameLayout rootView, @NonNull TextView btnClose,
            @NonNull EditText etCountrySearch, @NonNull RecyclerView rvCountries,
            @NonNull TextView tvDialogTitle, @NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.etCountrySearch = etCountrySearch;
        this.rvCountries = rvCountries;
        this.tvDialogTitle = tvDialogTitle;
        this.tvEmpty = tvEmpty;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCountryPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false means the returned view is the dialog's own root even when a
        // parent is given.
        View root = inflater.inflate(R.layout.dialog_country_picker, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCountryPickerBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block on a null lookup skips the return. If etCountrySearch is
        // missing, id is R.id.etCountrySearch and rvCountries, tvDialogTitle and tvEmpty are not
        // looked up.
        missingId: {
            id = R.id.btnClose;
            TextView btnClose = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.etCountrySearch;
            EditText etCountrySearch = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etCountrySearch == null) {
                break missingId;
            }
            id = R.id.rvCountries;
            RecyclerView rvCountries = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvCountries == null) {
                break missingId;
            }
            id = R.id.tvDialogTitle;
            TextView tvDialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDialogTitle == null) {
                break missingId;
            }
            id = R.id.tvEmpty;
            TextView tvEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }
            return new DialogCountryPickerBinding((FrameLayout) rootView, btnClose, etCountrySearch,
                    rvCountries, tvDialogTitle, tvEmpty);
        }
        // getResourceName makes the thrown message name the missing view rather than show a bare
        // number.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
