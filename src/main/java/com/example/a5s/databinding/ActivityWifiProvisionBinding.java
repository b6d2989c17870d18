/*
 * Holds typed references to the views of the activity_wifi_provision layout so callers reach them
 * as fields instead of searching the hierarchy each time. Callers get an instance from either
 * inflate method, which inflates the layout and hands its root to bind, or call bind directly on a
 * view that already holds this layout. bind looks up each required ID in a fixed order under the
 * root. It then either passes all 29 views plus the root to the private constructor or throws
 * NullPointerException naming the first ID it could not find. Every field is final and set once,
 * so an instance keeps no other state.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Implements ViewBinding so code that only needs the root can call getRoot() without knowing this
 * layout. Because the constructor is private, bind is the only way an instance comes to exist.
 */
public final class ActivityWifiProvisionBinding implements ViewBinding {
  /**
   * The layout's outermost view; bind casts it to LinearLayout, so a root of any other type fails
   * there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnBack is declared as ImageView, so only ImageView and View methods are reachable on it
   * without a cast.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnScanDevice;

  @NonNull
  public final Button btnStartProvision;

  @NonNull
  public final Button btnStop;

  /**
   * btnSwitchWifi and the next field are ImageButton, a different class from the Button fields
   * around them.
   */
  @NonNull
  public final ImageButton btnSwitchWifi;

  @NonNull
  public final ImageButton btnToggleWifiPassword;

  @NonNull
  public final Button btnUseCurrentWifi;

  /**
   * Both text fields are EditText, so their content is read through getText(), which returns an
   * Editable rather than a String.
   */
  @NonNull
  public final EditText etWifiPassword;

  @NonNull
  public final EditText etWifiSsid;

  @NonNull
  public final LinearLayout layoutProvisioningLoading;

  @NonNull
  public final FrameLayout loadingCore;

  /**
   * loadingGlow and the four fields after it are plain View, so only methods declared on View are
   * callable on them without a cast.
   */
  @NonNull
  public final View loadingGlow;

  @NonNull
  public final View loadingPulseInner;

  @NonNull
  public final View loadingPulseMiddle;

  @NonNull
  public final View loadingPulseOuter;

  @NonNull
  public final View loadingSweepDot;

  @NonNull
  public final FrameLayout loadingSweepGroup;

  /**
   * progressBar and progressProvision come from two different IDs and so refer to two different
   * ProgressBar views.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressProvision;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceState;

  @NonNull
  public final TextView tvIdentifiers;

  @NonNull
  public final TextView tvProvisionLoadingMeta;

  @NonNull
  public final TextView tvProvisionLoadingPercent;

  @NonNull
  public final TextView tvProvisionLoadingStatus;

  @NonNull
  public final TextView tvProvisionLoadingTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Stores each argument as given and checks nothing itself; non-null values are guaranteed only
   * because bind returns early on any missing view before calling this.
   */
  private ActivityWifiProvisionBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnScanDevice, @NonNull Button btnStartProvision, @NonNull Button btnStop,
      @NonNull ImageButton btnSwitchWifi, @NonNull ImageButton btnToggleWifiPassword,
      @NonNull Button btnUseCurrentWifi, @NonNull EditText etWifiPassword,
      @NonNull EditText etWifiSsid, @NonNull LinearLayout layoutProvisioningLoading,
      @NonNull FrameLayout loadingCore, @NonNull View loadingGlow,
      @NonNull View loadingPulseInner, @NonNull View loadingPulseMiddle,
      @NonNull View loadingPulseOuter, @NonNull View loadingSweepDot,
      @NonNull FrameLayout loadingSweepGroup, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressProvision, @NonNull ScrollView scrollContent,
      @NonNull TextView tvAddress, @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceState,
      @NonNull TextView tvIdentifiers, @NonNull TextView tvProvisionLoadingMeta,
      @NonNull TextView tvProvisionLoadingPercent, @NonNull TextView tvProvisionLoadingStatus,
      @NonNull TextView tvProvisionLoadingTitle, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnScanDevice = btnScanDevice;
    this.btnStartProvision = btnStartProvision;
    this.btnStop = btnStop;
    this.btnSwitchWifi = btnSwitchWifi;
    this.btnToggleWifiPassword = btnToggleWifiPassword;
    this.btnUseCurrentWifi = btnUseCurrentWifi;
    this.etWifiPassword = etWifiPassword;
    this.etWifiSsid = etWifiSsid;
    this.layoutProvisioningLoading = layoutProvisioningLoading;
    this.loadingCore = loadingCore;
    this.loadingGlow = loadingGlow;
    this.loadingPulseInner = loadingPulseInner;
    this.loadingPulseMiddle = loadingPulseMiddle;
    this.loadingPulseOuter = loadingPulseOuter;
    this.loadingSweepDot = loadingSweepDot;
    this.loadingSweepGroup = loadingSweepGroup;
    this.progressBar = progressBar;
    this.progressProvision = progressProvision;
    this.scrollContent = scrollContent;
    this.tvAddress = tvAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceState = tvDeviceState;
    this.tvIdentifiers = tvIdentifiers;
    this.tvProvisionLoadingMeta = tvProvisionLoadingMeta;
    this.tvProvisionLoadingPercent = tvProvisionLoadingPercent;
    this.tvProvisionLoadingStatus = tvProvisionLoadingStatus;
    this.tvProvisionLoadingTitle = tvProvisionLoadingTitle;
    this.tvStatus = tvStatus;
  }

  /**
   * Returns the exact view bind received, typed as LinearLayout; repeated calls return the same
   * object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching. With no parent, the root element's
   * layout_ attributes are not turned into LayoutParams until the view is added to some container.
   */
  @NonNull
  public static ActivityWifiProvisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it.
   */
  @NonNull
  public static ActivityWifiProvisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater in every case so the call returns the layout's own root rather
    // than the parent. Parent is still passed so the root gets LayoutParams built for that
    // parent's type.
    View root = inflater.inflate(R.layout.activity_wifi_provision, parent, false);
    if (attachToParent) {
      // Attaching only after inflation keeps root pointing at the layout's view, which bind needs.
      // A null parent with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates nothing; it works on any view that already contains this layout, such as one inflated
   * elsewhere.
   */
  @NonNull
  public static ActivityWifiProvisionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this labeled block to one shared error path. Because id is
    // set before each lookup, after a break it holds the ID of the view that was missing.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. If btnBack is found but
      // btnScanDevice is not, the break fires with id equal to R.id.btnScanDevice, and none of the
      // later IDs are searched.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnScanDevice;
      Button btnScanDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnScanDevice == null) {
        break missingId;
      }

      id = R.id.btnStartProvision;
      Button btnStartProvision = ViewBindings.findChildViewById(rootView, id);
      if (btnStartProvision == null) {
        break missingId;
      }

      id = R.id.btnStop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btnSwitchWifi;
      ImageButton btnSwitchWifi = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchWifi == null) {
        break missingId;
      }

      id = R.id.btnToggleWifiPassword;
      ImageButton btnToggleWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleWifiPassword == null) {
        break missingId;
      }

      id = R.id.btnUseCurrentWifi;
      Button btnUseCurrentWifi = ViewBindings.findChildViewById(rootView, id);
      if (btnUseCurrentWifi == null) {
        break missingId;
      }

      id = R.id.etWifiPassword;
      EditText etWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (etWifiPassword == null) {
        break missingId;
      }

      id = R.id.etWifiSsid;
      EditText etWifiSsid = ViewBindings.findChildViewById(rootView, id);
      if (etWifiSsid == null) {
        break missingId;
      }

      // Each assignment casts the library's generic result to the declared local type. A view of a
      // different class under this ID therefore throws ClassCastException here instead of taking
      // the null branch.
      id = R.id.layoutProvisioningLoading;
      LinearLayout layoutProvisioningLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutProvisioningLoading == null) {
        break missingId;
      }

      id = R.id.loadingCore;
      FrameLayout loadingCore = ViewBindings.findChildViewById(rootView, id);
      if (loadingCore == null) {
        break missingId;
      }

      // Plain View lookups like this one accept any view class with that ID, so they can fail only
      // when the ID is absent.
      id = R.id.loadingGlow;
      View loadingGlow = ViewBindings.findChildViewById(rootView, id);
      if (loadingGlow == null) {
        break missingId;
      }

      id = R.id.loadingPulseInner;
      View loadingPulseInner = ViewBindings.findChildViewById(rootView, id);
      if (loadingPulseInner == null) {
        break missingId;
      }

      id = R.id.loadingPulseMiddle;
      View loadingPulseMiddle = ViewBindings.findChildViewById(rootView, id);
      if (loadingPulseMiddle == null) {
        break missingId;
      }

      id = R.id.loadingPulseOuter;
      View loadingPulseOuter = ViewBindings.findChildViewById(rootView, id);
      if (loadingPulseOuter == null) {
        break missingId;
      }

      id = R.id.loadingSweepDot;
      View loadingSweepDot = ViewBindings.findChildViewById(rootView, id);
      if (loadingSweepDot == null) {
        break missingId;
      }

      id = R.id.loadingSweepGroup;
      FrameLayout loadingSweepGroup = ViewBindings.findChildViewById(rootView, id);
      if (loadingSweepGroup == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressProvision;
      ProgressBar progressProvision = ViewBindings.findChildViewById(rootView, id);
      if (progressProvision == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvDeviceState;
      TextView tvDeviceState = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceState == null) {
        break missingId;
      }

      id = R.id.tvIdentifiers;
      TextView tvIdentifiers = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentifiers == null) {
        break missingId;
      }

      id = R.id.tvProvisionLoadingMeta;
      TextView tvProvisionLoadingMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionLoadingMeta == null) {
        break missingId;
      }

      id = R.id.tvProvisionLoadingPercent;
      TextView tvProvisionLoadingPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionLoadingPercent == null) {
        break missingId;
      }

      id = R.id.tvProvisionLoadingStatus;
      TextView tvProvisionLoadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionLoadingStatus == null) {
        break missingId;
      }

      id = R.id.tvProvisionLoadingTitle;
      TextView tvProvisionLoadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProvisionLoadingTitle == null) {
        break missingId;
      }

      // Only after this last lookup succeeds are all 29 views known to be non-null.
      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast to LinearLayout is where a root of another type fails. Many arguments share a
      // type, so swapping two of them would still compile; the order must match the constructor's
      // parameter list exactly.
      return new ActivityWifiProvisionBinding((LinearLayout) rootView, btnBack, btnScanDevice,
          btnStartProvision, btnStop, btnSwitchWifi, btnToggleWifiPassword, btnUseCurrentWifi,
          etWifiPassword, etWifiSsid, layoutProvisioningLoading, loadingCore, loadingGlow,
          loadingPulseInner, loadingPulseMiddle, loadingPulseOuter, loadingSweepDot,
          loadingSweepGroup, progressBar, progressProvision, scrollContent, tvAddress, tvDeviceName,
          tvDeviceState, tvIdentifiers, tvProvisionLoadingMeta, tvProvisionLoadingPercent,
          tvProvisionLoadingStatus, tvProvisionLoadingTitle, tvStatus);
    }
    // Reached only through a break, so id is the first ID not found. getResourceName turns that
    // integer into its package:type/entry name for the message. The local may share the label's
    // name because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a caller never receives a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
