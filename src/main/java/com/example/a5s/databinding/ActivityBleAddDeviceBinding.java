/*
 * Gives typed access to the views of the BLE add-device layout, whose root is a LinearLayout.
 * inflate builds the tree from R.layout.activity_ble_add_device, adds it to a parent only on
 * request, and passes the root to bind. bind looks up 19 required descendants by id in field
 * order, then builds the binding from them. It throws a NullPointerException naming the first id
 * that resolves to nothing.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Fields are final and are filled only through bind, so a binding never holds a null view.
 */
public final class ActivityBleAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnScanShare;

  @NonNull
  public final LinearLayout layoutFoundSection;

  @NonNull
  public final LinearLayout layoutPairingProgress;

  @NonNull
  public final FrameLayout layoutRadar;

  @NonNull
  public final ProgressBar progressPairing;

  /**
   * The radar parts are held as plain View, so any view class under these ids is accepted. Calling
   * code can use only the methods View offers on them.
   */
  @NonNull
  public final View radarCore;

  @NonNull
  public final View radarGlow;

  @NonNull
  public final View radarPulseInner;

  @NonNull
  public final View radarPulseMiddle;

  @NonNull
  public final View radarPulseOuter;

  @NonNull
  public final View radarSweepDot;

  @NonNull
  public final FrameLayout radarSweepGroup;

  /**
   * rvBleDevices and rvBleGuides are two separate RecyclerView instances found under different
   * ids. An adapter set on one has no effect on the other.
   */
  @NonNull
  public final RecyclerView rvBleDevices;

  @NonNull
  public final RecyclerView rvBleGuides;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvPairingPercent;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and called only from bind once every lookup is non-null. Parameters follow field order
   * and are stored unchanged.
   */
  private ActivityBleAddDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull ImageView btnScanShare,
      @NonNull LinearLayout layoutFoundSection, @NonNull LinearLayout layoutPairingProgress,
      @NonNull FrameLayout layoutRadar, @NonNull ProgressBar progressPairing,
      @NonNull View radarCore, @NonNull View radarGlow, @NonNull View radarPulseInner,
      @NonNull View radarPulseMiddle, @NonNull View radarPulseOuter, @NonNull View radarSweepDot,
      @NonNull FrameLayout radarSweepGroup, @NonNull RecyclerView rvBleDevices,
      @NonNull RecyclerView rvBleGuides, @NonNull NestedScrollView scrollContent,
      @NonNull TextView tvPairingPercent, @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnScanShare = btnScanShare;
    this.layoutFoundSection = layoutFoundSection;
    this.layoutPairingProgress = layoutPairingProgress;
    this.layoutRadar = layoutRadar;
    this.progressPairing = progressPairing;
    this.radarCore = radarCore;
    this.radarGlow = radarGlow;
    this.radarPulseInner = radarPulseInner;
    this.radarPulseMiddle = radarPulseMiddle;
    this.radarPulseOuter = radarPulseOuter;
    this.radarSweepDot = radarSweepDot;
    this.radarSweepGroup = radarSweepGroup;
    this.rvBleDevices = rvBleDevices;
    this.rvBleGuides = rvBleGuides;
    this.scrollContent = scrollContent;
    this.tvPairingPercent = tvPairingPercent;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBleAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBleAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build matching layout params. attachToRoot stays
    // false so that the explicit addView below is the only attachment.
    View root = inflater.inflate(R.layout.activity_ble_add_device, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs after addView, a missing view throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityBleAddDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported below.
    int id;
    // A break exits this labeled block with id still set to the failed lookup. Example: with
    // radarGlow and tvTitle both absent, the first break fires at radarGlow and that is the name
    // reported.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnScanShare;
      ImageView btnScanShare = ViewBindings.findChildViewById(rootView, id);
      if (btnScanShare == null) {
        break missingId;
      }

      id = R.id.layoutFoundSection;
      LinearLayout layoutFoundSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutFoundSection == null) {
        break missingId;
      }

      id = R.id.layoutPairingProgress;
      LinearLayout layoutPairingProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutPairingProgress == null) {
        break missingId;
      }

      id = R.id.layoutRadar;
      FrameLayout layoutRadar = ViewBindings.findChildViewById(rootView, id);
      if (layoutRadar == null) {
        break missingId;
      }

      id = R.id.progressPairing;
      ProgressBar progressPairing = ViewBindings.findChildViewById(rootView, id);
      if (progressPairing == null) {
        break missingId;
      }

      id = R.id.radarCore;
      View radarCore = ViewBindings.findChildViewById(rootView, id);
      if (radarCore == null) {
        break missingId;
      }

      id = R.id.radarGlow;
      View radarGlow = ViewBindings.findChildViewById(rootView, id);
      if (radarGlow == null) {
        break missingId;
      }

      id = R.id.radarPulseInner;
      View radarPulseInner = ViewBindings.findChildViewById(rootView, id);
      if (radarPulseInner == null) {
        break missingId;
      }

      id = R.id.radarPulseMiddle;
      View radarPulseMiddle = ViewBindings.findChildViewById(rootView, id);
      if (radarPulseMiddle == null) {
        break missingId;
      }

      id = R.id.radarPulseOuter;
      View radarPulseOuter = ViewBindings.findChildViewById(rootView, id);
      if (radarPulseOuter == null) {
        break missingId;
      }

      id = R.id.radarSweepDot;
      View radarSweepDot = ViewBindings.findChildViewById(rootView, id);
      if (radarSweepDot == null) {
        break missingId;
      }

      id = R.id.radarSweepGroup;
      FrameLayout radarSweepGroup = ViewBindings.findChildViewById(rootView, id);
      if (radarSweepGroup == null) {
        break missingId;
      }

      id = R.id.rvBleDevices;
      // A typed local such as this RecyclerView throws ClassCastException when the view under the
      // id is another class. Only a null result leads to the missing-view error.
      RecyclerView rvBleDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvBleDevices == null) {
        break missingId;
      }

      id = R.id.rvBleGuides;
      RecyclerView rvBleGuides = ViewBindings.findChildViewById(rootView, id);
      if (rvBleGuides == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tvPairingPercent;
      TextView tvPairingPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingPercent == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only after all 19 lookups have succeeded. The cast requires the root passed to bind
      // to be a LinearLayout.
      return new ActivityBleAddDeviceBinding((LinearLayout) rootView, btnBack, btnScanShare,
          layoutFoundSection, layoutPairingProgress, layoutRadar, progressPairing, radarCore,
          radarGlow, radarPulseInner, radarPulseMiddle, radarPulseOuter, radarSweepDot,
          radarSweepGroup, rvBleDevices, rvBleGuides, scrollContent, tvPairingPercent, tvStatus,
          tvTitle);
    }
    // getResourceName gives the id's package:type/entry name for the message. For a missing
    // radarGlow it ends in id/radarGlow.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a return, so the caller never gets a partly built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
