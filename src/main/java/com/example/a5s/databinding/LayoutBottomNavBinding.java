/*
 * Holds direct references to every view of the bottom navigation layout, so callers reach the
 * dock, the item container, the selector and the four nav entries without repeated lookups. Either
 * inflate overload reads R.layout.layout_bottom_nav and passes the new root to bind. Bind finds
 * each child by id and hands them to the private constructor, and it can also wrap a root inflated
 * elsewhere. Automation, devices, profile and statistics each have four fields: an outer layout,
 * an inner content layout, an icon and a label.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * The root must be a FrameLayout, because bind casts to it; a layout whose root is another view
 * type fails with ClassCastException instead of the missing-view error.
 */
public final class LayoutBottomNavBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, and always the same object as bottomNavRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomDock;

  @NonNull
  public final LinearLayout bottomNavItems;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field always equals
   * getRoot().
   */
  @NonNull
  public final FrameLayout bottomNavRoot;

  @NonNull
  public final View bottomNavSelector;

  @NonNull
  public final LinearLayout navAutomation;

  @NonNull
  public final LinearLayout navAutomationContent;

  @NonNull
  public final ImageView navAutomationIcon;

  @NonNull
  public final TextView navAutomationLabel;

  @NonNull
  public final LinearLayout navDevices;

  @NonNull
  public final LinearLayout navDevicesContent;

  @NonNull
  public final ImageView navDevicesIcon;

  @NonNull
  public final TextView navDevicesLabel;

  @NonNull
  public final LinearLayout navProfile;

  @NonNull
  public final LinearLayout navProfileContent;

  @NonNull
  public final ImageView navProfileIcon;

  @NonNull
  public final TextView navProfileLabel;

  @NonNull
  public final LinearLayout navStatistics;

  @NonNull
  public final LinearLayout navStatisticsContent;

  @NonNull
  public final ImageView navStatisticsIcon;

  @NonNull
  public final TextView navStatisticsLabel;

  private LayoutBottomNavBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomDock,
      @NonNull LinearLayout bottomNavItems, @NonNull FrameLayout bottomNavRoot,
      @NonNull View bottomNavSelector, @NonNull LinearLayout navAutomation,
      @NonNull LinearLayout navAutomationContent, @NonNull ImageView navAutomationIcon,
      @NonNull TextView navAutomationLabel, @NonNull LinearLayout navDevices,
      @NonNull LinearLayout navDevicesContent, @NonNull ImageView navDevicesIcon,
      @NonNull TextView navDevicesLabel, @NonNull LinearLayout navProfile,
      @NonNull LinearLayout navProfileContent, @NonNull ImageView navProfileIcon,
      @NonNull TextView navProfileLabel, @NonNull LinearLayout navStatistics,
      @NonNull LinearLayout navStatisticsContent, @NonNull ImageView navStatisticsIcon,
      @NonNull TextView navStatisticsLabel) {
    this.rootView = rootView;
    this.bottomDock = bottomDock;
    this.bottomNavItems = bottomNavItems;
    this.bottomNavRoot = bottomNavRoot;
    this.bottomNavSelector = bottomNavSelector;
    this.navAutomation = navAutomation;
    this.navAutomationContent = navAutomationContent;
    this.navAutomationIcon = navAutomationIcon;
    this.navAutomationLabel = navAutomationLabel;
    this.navDevices = navDevices;
    this.navDevicesContent = navDevicesContent;
    this.navDevicesIcon = navDevicesIcon;
    this.navDevicesLabel = navDevicesLabel;
    this.navProfile = navProfile;
    this.navProfileContent = navProfileContent;
    this.navProfileIcon = navProfileIcon;
    this.navProfileLabel = navProfileLabel;
    this.navStatistics = navStatistics;
    this.navStatisticsContent = navStatisticsContent;
    this.navStatisticsIcon = navStatisticsIcon;
    this.navStatisticsLabel = navStatisticsLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static LayoutBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attach set to false, so the root picks up layout params
   * suited to parent without being added yet. The add happens afterwards only when attachToParent
   * is true, so parent must be non-null in that case.
   */
  @NonNull
  public static LayoutBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the expected ids. The first id that finds nothing aborts
   * the whole bind with an exception, so a partly filled binding is never returned.
   */
  @NonNull
  public static LayoutBottomNavBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked one at a time in the fixed order below, and id is reassigned before each
    // lookup. For example, if navDevicesIcon is absent, bottomDock through navDevicesContent are
    // found, id holds R.id.navDevicesIcon at the break, and the remaining ids are never searched.
    missingId: {
      id = R.id.bottomDock;
      FrameLayout bottomDock = ViewBindings.findChildViewById(rootView, id);
      if (bottomDock == null) {
        break missingId;
      }

      id = R.id.bottomNavItems;
      LinearLayout bottomNavItems = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavItems == null) {
        break missingId;
      }

      // The root is used directly rather than searched for, because findChildViewById looks only
      // among descendants of rootView and would not match the root's own id.
      FrameLayout bottomNavRoot = (FrameLayout) rootView;

      id = R.id.bottomNavSelector;
      View bottomNavSelector = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavSelector == null) {
        break missingId;
      }

      id = R.id.navAutomation;
      LinearLayout navAutomation = ViewBindings.findChildViewById(rootView, id);
      if (navAutomation == null) {
        break missingId;
      }

      id = R.id.navAutomationContent;
      LinearLayout navAutomationContent = ViewBindings.findChildViewById(rootView, id);
      if (navAutomationContent == null) {
        break missingId;
      }

      id = R.id.navAutomationIcon;
      ImageView navAutomationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navAutomationIcon == null) {
        break missingId;
      }

      id = R.id.navAutomationLabel;
      TextView navAutomationLabel = ViewBindings.findChildViewById(rootView, id);
      if (navAutomationLabel == null) {
        break missingId;
      }

      id = R.id.navDevices;
      LinearLayout navDevices = ViewBindings.findChildViewById(rootView, id);
      if (navDevices == null) {
        break missingId;
      }

      id = R.id.navDevicesContent;
      LinearLayout navDevicesContent = ViewBindings.findChildViewById(rootView, id);
      if (navDevicesContent == null) {
        break missingId;
      }

      id = R.id.navDevicesIcon;
      ImageView navDevicesIcon = ViewBindings.findChildViewById(rootView, id);
      if (navDevicesIcon == null) {
        break missingId;
      }

      id = R.id.navDevicesLabel;
      TextView navDevicesLabel = ViewBindings.findChildViewById(rootView, id);
      if (navDevicesLabel == null) {
        break missingId;
      }

      id = R.id.navProfile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.navProfileContent;
      LinearLayout navProfileContent = ViewBindings.findChildViewById(rootView, id);
      if (navProfileContent == null) {
        break missingId;
      }

      id = R.id.navProfileIcon;
      ImageView navProfileIcon = ViewBindings.findChildViewById(rootView, id);
      if (navProfileIcon == null) {
        break missingId;
      }

      id = R.id.navProfileLabel;
      TextView navProfileLabel = ViewBindings.findChildViewById(rootView, id);
      if (navProfileLabel == null) {
        break missingId;
      }

      id = R.id.navStatistics;
      LinearLayout navStatistics = ViewBindings.findChildViewById(rootView, id);
      if (navStatistics == null) {
        break missingId;
      }

      id = R.id.navStatisticsContent;
      LinearLayout navStatisticsContent = ViewBindings.findChildViewById(rootView, id);
      if (navStatisticsContent == null) {
        break missingId;
      }

      id = R.id.navStatisticsIcon;
      ImageView navStatisticsIcon = ViewBindings.findChildViewById(rootView, id);
      if (navStatisticsIcon == null) {
        break missingId;
      }

      id = R.id.navStatisticsLabel;
      TextView navStatisticsLabel = ViewBindings.findChildViewById(rootView, id);
      if (navStatisticsLabel == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; this second cast gives the private root
      // field the same object as bottomNavRoot.
      return new LayoutBottomNavBinding((FrameLayout) rootView, bottomDock, bottomNavItems,
          bottomNavRoot, bottomNavSelector, navAutomation, navAutomationContent, navAutomationIcon,
          navAutomationLabel, navDevices, navDevicesContent, navDevicesIcon, navDevicesLabel,
          navProfile, navProfileContent, navProfileIcon, navProfileLabel, navStatistics,
          navStatisticsContent, navStatisticsIcon, navStatisticsLabel);
    }
    // Turns the int id left at the break into its package:type/entry resource name for the
    // message, so only the first missing view is reported even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
