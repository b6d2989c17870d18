/*
 * Binds the about-us layout to typed fields. inflate loads the layout resource and hands the
 * resulting view to bind. bind looks up each required child by ID and passes the found views to
 * the private constructor, which stores them with the root ScrollView. Each reference is set once
 * when the binding is built, and getRoot returns the same view that bind received.
 */
package com.example.a5s.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityAboutUsBinding implements ViewBinding {
    public final ImageView btnBack;
    public final LinearLayout buttonFacebook;
    public final LinearLayout buttonInstagram;
    public final LinearLayout buttonTiktok;
    public final LinearLayout buttonX;
    public final LinearLayout buttonYoutube;
    public final ImageView ivAppIcon;
    public final LinearLayout rowContactDeveloper;
    public final LinearLayout rowContactSupport;
    public final LinearLayout rowRateApp;
    public final LinearLayout rowUploadLogs;
    /**
     * The view passed to bind, kept private and exposed through getRoot with its narrower
     * ScrollView type.
     */
    private final ScrollView rootView;
    public final TextView tvAppVersion;

    /**
     * Only bind calls this, and only after every lookup has returned a view, so none of the stored
     * references is null.
     */
    private ActivityAboutUsBinding(ScrollView rootView, ImageView btnBack, LinearLayout buttonFacebook, LinearLayout buttonInstagram, LinearLayout buttonTiktok, LinearLayout buttonX, LinearLayout buttonYoutube, ImageView ivAppIcon, LinearLayout rowContactDeveloper, LinearLayout rowContactSupport, LinearLayout rowRateApp, LinearLayout rowUploadLogs, TextView tvAppVersion) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.buttonFacebook = buttonFacebook;
        this.buttonInstagram = buttonInstagram;
        this.buttonTiktok = buttonTiktok;
        this.buttonX = buttonX;
        this.buttonYoutube = buttonYoutube;
        this.ivAppIcon = ivAppIcon;
        this.rowContactDeveloper = rowContactDeveloper;
        this.rowContactSupport = rowContactSupport;
        this.rowRateApp = rowRateApp;
        this.rowUploadLogs = rowUploadLogs;
        this.tvAppVersion = tvAppVersion;
    }

    /**
     * Looks up twelve children in a fixed order, each step nested inside the previous non-null
     * check, so the first missing ID ends the search. i always holds the ID of the lookup in
     * progress, which the error path below relies on.
     */
    public static ActivityAboutUsBinding bind(View view) {
        int i = R.id.btnBack;
        ImageView imageView = ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.buttonFacebook;
            LinearLayout linearLayout1 = ViewBindings.findChildViewById(view, i);
            if (linearLayout1 != null) {
                i = R.id.buttonInstagram;
                LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, i);
                if (linearLayout2 != null) {
                    i = R.id.buttonTiktok;
                    LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, i);
                    if (linearLayout3 != null) {
                        i = R.id.buttonX;
                        LinearLayout linearLayout4 = ViewBindings.findChildViewById(view, i);
                        if (linearLayout4 != null) {
                            i = R.id.buttonYoutube;
                            LinearLayout linearLayout5 = ViewBindings.findChildViewById(view, i);
                            if (linearLayout5 != null) {
                                i = R.id.ivAppIcon;
                                ImageView imageView1 = ViewBindings.findChildViewById(view, i);
                                if (imageView1 != null) {
                                    i = R.id.rowContactDeveloper;
                                    LinearLayout linearLayout6 = ViewBindings.findChildViewById(view, i);
                                    if (linearLayout6 != null) {
                                        i = R.id.rowContactSupport;
                                        LinearLayout linearLayout7 = ViewBindings.findChildViewById(view, i);
                                        if (linearLayout7 != null) {
                                            i = R.id.rowRateApp;
                                            LinearLayout linearLayout8 = ViewBindings.findChildViewById(view, i);
                                            if (linearLayout8 != null) {
                                                i = R.id.rowUploadLogs;
                                                LinearLayout linearLayout9 = ViewBindings.findChildViewById(view, i);
                                                if (linearLayout9 != null) {
                                                    i = R.id.tvAppVersion;
                                                    TextView textView = ViewBindings.findChildViewById(view, i);
                                                    // Reached only with all twelve views present;
                                                    // casting view to ScrollView throws
                                                    // ClassCastException if the layout's root is another
                                                    // type.
                                                    if (textView != null)
                                                        return new ActivityAboutUsBinding((ScrollView)view, imageView, linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5, imageView1, linearLayout6, linearLayout7, linearLayout8, linearLayout9, textView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with i still holding that ID. For example, if
        // btnBack and buttonFacebook are found but buttonInstagram is not, getResourceName yields
        // the full resource name of buttonInstagram and the message ends with it.
        Resources resources = view.getResources();
        String str = resources.getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    /**
     * With a null parent, the layout params declared on the layout's root element are not applied
     * to the inflated view.
     */
    public static ActivityAboutUsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityAboutUsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, because with true LayoutInflater returns the parent
        // rather than the inflated view, and bind must receive the inflated root. Passing parent
        // still lets the inflater build layout params that fit it.
        View view = inflater.inflate(R.layout.activity_about_us, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent)
            parent.addView(view);
        return bind(view);
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
