/*
 * Binds the account-center layout to typed fields: a back image, a logout button, seven row
 * layouts and eleven text views. inflate loads the layout resource and passes the view to bind.
 * bind finds each child by ID and hands all twenty to the private constructor, which stores them
 * with the root ScrollView. A caller either inflates a new view or binds one already inflated,
 * reads the public fields to fill in or listen to the screen, and adds getRoot to its window or
 * hierarchy.
 */
package com.example.a5s.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Holds no state besides final view references, so one instance stays tied to the single view tree
 * it was bound from.
 */
public final class ActivityAccountCenterBinding implements ViewBinding {
    public final ImageView btnBack;

    public final Button btnLogout;

    /**
     * The view given to bind; getRoot returns it as a ScrollView, so callers need no cast.
     */
    private final ScrollView rootView;

    public final LinearLayout rowLastLogin;

    public final LinearLayout rowPrivacy;

    public final LinearLayout rowProfile;

    public final LinearLayout rowRegion;

    public final LinearLayout rowRegisterTime;

    public final LinearLayout rowSession;

    public final LinearLayout rowUid;

    public final TextView tvAccount;

    public final TextView tvAvatar;

    public final TextView tvLastLogin;

    public final TextView tvMode;

    public final TextView tvName;

    public final TextView tvRegion;

    public final TextView tvRegisterTime;

    public final TextView tvSecuritySummary;

    public final TextView tvTip;

    public final TextView tvToken;

    public final TextView tvUid;

    /**
     * Parameter order matches the order bind looks views up and the order its final call lists
     * them. Adding a view means changing the field list, this signature and bind together.
     */
    private ActivityAccountCenterBinding(ScrollView rootView, ImageView btnBack, Button btnLogout, LinearLayout rowLastLogin, LinearLayout rowPrivacy, LinearLayout rowProfile, LinearLayout rowRegion, LinearLayout rowRegisterTime, LinearLayout rowSession, LinearLayout rowUid, TextView tvAccount, TextView tvAvatar, TextView tvLastLogin, TextView tvMode, TextView tvName, TextView tvRegion, TextView tvRegisterTime, TextView tvSecuritySummary, TextView tvTip, TextView tvToken, TextView tvUid) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnLogout = btnLogout;
        this.rowLastLogin = rowLastLogin;
        this.rowPrivacy = rowPrivacy;
        this.rowProfile = rowProfile;
        this.rowRegion = rowRegion;
        this.rowRegisterTime = rowRegisterTime;
        this.rowSession = rowSession;
        this.rowUid = rowUid;
        this.tvAccount = tvAccount;
        this.tvAvatar = tvAvatar;
        this.tvLastLogin = tvLastLogin;
        this.tvMode = tvMode;
        this.tvName = tvName;
        this.tvRegion = tvRegion;
        this.tvRegisterTime = tvRegisterTime;
        this.tvSecuritySummary = tvSecuritySummary;
        this.tvTip = tvTip;
        this.tvToken = tvToken;
        this.tvUid = tvUid;
    }

    /**
     * Each findChildViewById returns null when no child has the ID. The checks run in the order
     * below, so when several views are missing only the first one is reported. i is reassigned
     * before each lookup so that it always names the view being searched for.
     */
    public static ActivityAccountCenterBinding bind(View view) {
        int i = R.id.btnBack;
        ImageView imageView = ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            // From here on, each step runs only if every earlier view was found. If btnLogout is
            // missing, i is left as R.id.btnLogout and control falls through to the exception
            // below.
            i = R.id.btnLogout;
            Button button = ViewBindings.findChildViewById(view, i);
            if (button != null) {
                i = R.id.rowLastLogin;
                LinearLayout linearLayout1 = ViewBindings.findChildViewById(view, i);
                if (linearLayout1 != null) {
                    i = R.id.rowPrivacy;
                    LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, i);
                    if (linearLayout2 != null) {
                        i = R.id.rowProfile;
                        LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, i);
                        if (linearLayout3 != null) {
                            i = R.id.rowRegion;
                            LinearLayout linearLayout4 = ViewBindings.findChildViewById(view, i);
                            if (linearLayout4 != null) {
                                i = R.id.rowRegisterTime;
                                LinearLayout linearLayout5 = ViewBindings.findChildViewById(view, i);
                                if (linearLayout5 != null) {
                                    i = R.id.rowSession;
                                    LinearLayout linearLayout6 = ViewBindings.findChildViewById(view, i);
                                    if (linearLayout6 != null) {
                                        i = R.id.rowUid;
                                        LinearLayout linearLayout7 = ViewBindings.findChildViewById(view, i);
                                        if (linearLayout7 != null) {
                                            // The eleven text views follow the seven rows, from
                                            // tvAccount through tvUid, still one level deeper per
                                            // lookup.
                                            i = R.id.tvAccount;
                                            TextView textView1 = ViewBindings.findChildViewById(view, i);
                                            if (textView1 != null) {
                                                i = R.id.tvAvatar;
                                                TextView textView2 = ViewBindings.findChildViewById(view, i);
                                                if (textView2 != null) {
                                                    i = R.id.tvLastLogin;
                                                    TextView textView3 = ViewBindings.findChildViewById(view, i);
                                                    if (textView3 != null) {
                                                        i = R.id.tvMode;
                                                        TextView textView4 = ViewBindings.findChildViewById(view, i);
                                                        if (textView4 != null) {
                                                            i = R.id.tvName;
                                                            TextView textView5 = ViewBindings.findChildViewById(view, i);
                                                            if (textView5 != null) {
                                                                i = R.id.tvRegion;
                                                                TextView textView6 = ViewBindings.findChildViewById(view, i);
                                                                if (textView6 != null) {
                                                                    i = R.id.tvRegisterTime;
                                                                    TextView textView7 = ViewBindings.findChildViewById(view, i);
                                                                    if (textView7 != null) {
                                                                        i = R.id.tvSecuritySummary;
                                                                        TextView textView8 = ViewBindings.findChildViewById(view, i);
                                                                        if (textView8 != null) {
                                                                            i = R.id.tvTip;
                                                                            TextView textView9 = ViewBindings.findChildViewById(view, i);
                                                                            if (textView9 != null) {
                                                                                i = R.id.tvToken;
                                                                                TextView textView10 = ViewBindings.findChildViewById(view, i);
                                                                                if (textView10 != null) {
                                                                                    i = R.id.tvUid;
                                                                                    TextView textView11 = ViewBindings.findChildViewById(view, i);
                                                                                    // Only reached when all twenty lookups succeeded.
                                                                                    // The ScrollView cast fails with ClassCastException
                                                                                    // if the layout's root element is not a ScrollView.
                                                                                    if (textView11 != null)
                                                                                        return new ActivityAccountCenterBinding((ScrollView)view, imageView, button, linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7, textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11);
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
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here, with i naming the missing view. For example,
        // if every view up to tvMode is found but tvName is absent, the thrown
        // NullPointerException message ends with the full resource name of tvName.
        Resources resources = view.getResources();
        String str = resources.getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    /**
     * Equivalent to inflating with no parent and no attaching. The root's XML layout params are
     * not applied because there is no parent to build them for.
     */
    public static ActivityAccountCenterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityAccountCenterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, because with true LayoutInflater would return parent instead
        // of the inflated view, and bind would then search from the parent and cast it to
        // ScrollView.
        View view = inflater.inflate(R.layout.activity_account_center, parent, false);
        // Attaching is done by hand so the inflated view is still what reaches bind. If
        // attachToParent is true, parent must be non-null or addView throws NullPointerException.
        if (attachToParent)
            parent.addView(view);
        return bind(view);
    }

    /**
     * Narrows the ViewBinding return type to ScrollView; returns the view stored by the
     * constructor.
     */
    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
