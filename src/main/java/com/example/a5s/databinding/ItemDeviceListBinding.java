/*
 * Binds the item_device_list layout to the same eleven child ids and field types that
 * ItemDeviceBinding uses, so the two classes differ only in which layout resource inflate reads.
 * Inflate builds the tree and passes its root to bind. Bind resolves each id below the root in a
 * fixed order and either returns a fully populated instance or throws, naming the first id it
 * could not find. Both paths require the layout root to be a FrameLayout.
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

public final class ItemDeviceListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnRemoveCard;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final ImageView ivBleStatus;

  @NonNull
  public final ImageView ivDeviceImage;

  @NonNull
  public final ImageView ivWifiStatus;

  @NonNull
  public final LinearLayout layoutStatusIcons;

  @NonNull
  public final TextView tvBatteryValue;

  @NonNull
  public final TextView tvDataFreshness;

  @NonNull
  public final TextView tvName;

  /**
   * Typed as a plain View, so any view class under that id satisfies the lookup, and callers get
   * only View methods on it without a cast.
   */
  @NonNull
  public final View viewBatteryFill;

  @NonNull
  public final FrameLayout viewBatteryTrack;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ItemDeviceListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnRemoveCard,
      @NonNull LinearLayout cardContent, @NonNull ImageView ivBleStatus,
      @NonNull ImageView ivDeviceImage, @NonNull ImageView ivWifiStatus,
      @NonNull LinearLayout layoutStatusIcons, @NonNull TextView tvBatteryValue,
      @NonNull TextView tvDataFreshness, @NonNull TextView tvName, @NonNull View viewBatteryFill,
      @NonNull FrameLayout viewBatteryTrack) {
    this.rootView = rootView;
    this.btnRemoveCard = btnRemoveCard;
    this.cardContent = cardContent;
    this.ivBleStatus = ivBleStatus;
    this.ivDeviceImage = ivDeviceImage;
    this.ivWifiStatus = ivWifiStatus;
    this.layoutStatusIcons = layoutStatusIcons;
    this.tvBatteryValue = tvBatteryValue;
    this.tvDataFreshness = tvDataFreshness;
    this.tvName = tvName;
    this.viewBatteryFill = viewBatteryFill;
    this.viewBatteryTrack = viewBatteryTrack;
  }

  /**
   * Returns the root that holds every view referenced by the fields; this is the view a caller
   * hands to a container for display.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless inflation leaves the root without LayoutParams derived from its layout_width and
   * layout_height, so a caller that adds it later must supply its own.
   */
  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // AttachToRoot is false on purpose: with true, LayoutInflater returns the parent rather than
    // the inflated root, and bind would search the wrong view. Passing parent still gives the root
    // LayoutParams suited to that container.
    View root = inflater.inflate(R.layout.item_device_list, parent, false);
    // With parent null and attachToParent true, this addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id just searched, which
    // skips the constructor call.
    missingId: {
      id = R.id.btnRemoveCard;
      FrameLayout btnRemoveCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveCard == null) {
        break missingId;
      }

      id = R.id.cardContent;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.ivBleStatus;
      ImageView ivBleStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivBleStatus == null) {
        break missingId;
      }

      id = R.id.ivDeviceImage;
      ImageView ivDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceImage == null) {
        break missingId;
      }

      id = R.id.ivWifiStatus;
      ImageView ivWifiStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiStatus == null) {
        break missingId;
      }

      id = R.id.layoutStatusIcons;
      LinearLayout layoutStatusIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusIcons == null) {
        break missingId;
      }

      id = R.id.tvBatteryValue;
      TextView tvBatteryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryValue == null) {
        break missingId;
      }

      id = R.id.tvDataFreshness;
      TextView tvDataFreshness = ViewBindings.findChildViewById(rootView, id);
      if (tvDataFreshness == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.viewBatteryFill;
      View viewBatteryFill = ViewBindings.findChildViewById(rootView, id);
      if (viewBatteryFill == null) {
        break missingId;
      }

      id = R.id.viewBatteryTrack;
      FrameLayout viewBatteryTrack = ViewBindings.findChildViewById(rootView, id);
      if (viewBatteryTrack == null) {
        break missingId;
      }

      // All lookups have succeeded; the cast throws ClassCastException if the layout root is not a
      // FrameLayout.
      return new ItemDeviceListBinding((FrameLayout) rootView, btnRemoveCard, cardContent,
          ivBleStatus, ivDeviceImage, ivWifiStatus, layoutStatusIcons, tvBatteryValue,
          tvDataFreshness, tvName, viewBatteryFill, viewBatteryTrack);
    }
    // For example, if ivWifiStatus were absent, id equals R.id.ivWifiStatus at this point, and the
    // message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
