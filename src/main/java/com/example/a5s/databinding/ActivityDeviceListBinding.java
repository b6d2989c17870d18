/*
 * Holds typed references to the views of the device list screen, whose root is a FrameLayout.
 * Callers get an instance from either inflate overload, which builds the layout and passes its
 * root to bind, or by calling bind on a root that is already inflated. bind looks up each required
 * child by id and builds the nested display-mode setting binding along the way. It fails with a
 * NullPointerException naming the first id it cannot find, so an instance it returns holds no null
 * view field.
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
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Every view field is final and set once in the private constructor, and only bind calls that
 * constructor, so an instance never changes after it is built.
 */
public final class ActivityDeviceListBinding implements ViewBinding {
  /**
   * The root is private and exposed through getRoot, which keeps the concrete FrameLayout type for
   * callers.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnAddCard;

  @NonNull
  public final ImageView btnAddDevice;

  @NonNull
  public final ImageView btnAiAssistant;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final ImageView btnNotifications;

  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final FrameLayout dockContainer;

  /**
   * Holds a binding object rather than a view: bind wraps the view found under this id in its own
   * binding, and the included layout's children are reached through it.
   */
  @NonNull
  public final LayoutDeviceDisplayModeSettingBinding layoutDisplayModeSetting;

  @NonNull
  public final FrameLayout manualRefreshOverlay;

  @NonNull
  public final ComposeView panelOverlay;

  @NonNull
  public final ProgressBar progressManualRefresh;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvLatestRefresh;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  private ActivityDeviceListBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnAddCard,
      @NonNull ImageView btnAddDevice, @NonNull ImageView btnAiAssistant,
      @NonNull TextView btnDone, @NonNull ImageView btnNotifications,
      @NonNull ImageView btnRefresh, @NonNull LinearLayout contentRoot,
      @NonNull FrameLayout dockContainer,
      @NonNull LayoutDeviceDisplayModeSettingBinding layoutDisplayModeSetting,
      @NonNull FrameLayout manualRefreshOverlay, @NonNull ComposeView panelOverlay,
      @NonNull ProgressBar progressManualRefresh, @NonNull RecyclerView rvDevices,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull LinearLayout topBar,
      @NonNull TextView tvLatestRefresh, @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAddCard = btnAddCard;
    this.btnAddDevice = btnAddDevice;
    this.btnAiAssistant = btnAiAssistant;
    this.btnDone = btnDone;
    this.btnNotifications = btnNotifications;
    this.btnRefresh = btnRefresh;
    this.contentRoot = contentRoot;
    this.dockContainer = dockContainer;
    this.layoutDisplayModeSetting = layoutDisplayModeSetting;
    this.manualRefreshOverlay = manualRefreshOverlay;
    this.panelOverlay = panelOverlay;
    this.progressManualRefresh = progressManualRefresh;
    this.rvDevices = rvDevices;
    this.swipeRefresh = swipeRefresh;
    this.topBar = topBar;
    this.tvLatestRefresh = tvLatestRefresh;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  /**
   * The return type narrows ViewBinding's View to FrameLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the new root is left detached and nothing is added to any
   * view group.
   */
  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. When attaching, LayoutInflater returns the parent
    // instead of the new view, and bind needs the inflated root itself. A non-null parent still
    // supplies the layout params for the root.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    // A true attachToParent requires a non-null parent. With a null parent, addView is called on
    // null and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each step stores its id before searching, so a break leaves id holding the
    // view that was missing and control falls through to the throw below the block.
    missingId: {
      id = R.id.btnAddCard;
      // findChildViewById returns null when no view beneath rootView carries this id. The result
      // is cast to the declared local type, so a view of another class under this id fails with
      // ClassCastException.
      ImageView btnAddCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCard == null) {
        break missingId;
      }

      id = R.id.btnAddDevice;
      ImageView btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = R.id.btnAiAssistant;
      ImageView btnAiAssistant = ViewBindings.findChildViewById(rootView, id);
      if (btnAiAssistant == null) {
        break missingId;
      }

      id = R.id.btnDone;
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      ImageView btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      ImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.dockContainer;
      FrameLayout dockContainer = ViewBindings.findChildViewById(rootView, id);
      if (dockContainer == null) {
        break missingId;
      }

      id = R.id.layoutDisplayModeSetting;
      View layoutDisplayModeSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplayModeSetting == null) {
        break missingId;
      }
      // The included layout is wrapped in its own binding as soon as it is found, before the
      // remaining ids are checked. An exception from that bind leaves this method directly instead
      // of going through the missing-id message.
      LayoutDeviceDisplayModeSettingBinding binding_layoutDisplayModeSetting = LayoutDeviceDisplayModeSettingBinding.bind(layoutDisplayModeSetting);

      id = R.id.manualRefreshOverlay;
      FrameLayout manualRefreshOverlay = ViewBindings.findChildViewById(rootView, id);
      if (manualRefreshOverlay == null) {
        break missingId;
      }

      id = R.id.panelOverlay;
      ComposeView panelOverlay = ViewBindings.findChildViewById(rootView, id);
      if (panelOverlay == null) {
        break missingId;
      }

      id = R.id.progressManualRefresh;
      ProgressBar progressManualRefresh = ViewBindings.findChildViewById(rootView, id);
      if (progressManualRefresh == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvLatestRefresh;
      TextView tvLatestRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestRefresh == null) {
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

      // Reached only when every lookup found its view. The cast requires the layout root to be a
      // FrameLayout, otherwise a ClassCastException is thrown here.
      return new ActivityDeviceListBinding((FrameLayout) rootView, btnAddCard, btnAddDevice,
          btnAiAssistant, btnDone, btnNotifications, btnRefresh, contentRoot, dockContainer,
          binding_layoutDisplayModeSetting, manualRefreshOverlay, panelOverlay, progressManualRefresh,
          rvDevices, swipeRefresh, topBar, tvLatestRefresh, tvStatus, tvTitle);
    }
    // Turns the numeric id into its resource name for the message. For example, a missing tvTitle
    // is reported as com.example.a5s:id/tvTitle. Only the first missing view is named, because the
    // block exits on the first null.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers are not forced to catch it, and a wrong layout
    // fails at bind time rather than at first field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
