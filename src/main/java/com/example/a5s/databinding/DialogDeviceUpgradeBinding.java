/*
 * Wraps the device-upgrade dialog layout so callers can reach its two action texts and four labels
 * as typed final fields. Both inflate overloads build the tree from R.layout.dialog_device_upgrade
 * and pass its root to bind. bind finds each child by id and is the only place that calls the
 * private constructor, so an instance never holds a missing view.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogDeviceUpgradeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnUpgradeLater;

  @NonNull
  public final TextView btnUpgradeNow;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvUpgradeContent;

  @NonNull
  public final TextView tvUpgradeContentLabel;

  @NonNull
  public final TextView tvUpgradeVersion;

  private DialogDeviceUpgradeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnUpgradeLater, @NonNull TextView btnUpgradeNow,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvUpgradeContent,
      @NonNull TextView tvUpgradeContentLabel, @NonNull TextView tvUpgradeVersion) {
    this.rootView = rootView;
    this.btnUpgradeLater = btnUpgradeLater;
    this.btnUpgradeNow = btnUpgradeNow;
    this.tvDialogTitle = tvDialogTitle;
    this.tvUpgradeContent = tvUpgradeContent;
    this.tvUpgradeContentLabel = tvUpgradeContentLabel;
    this.tvUpgradeVersion = tvUpgradeVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the layout's root are not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed false so that the call returns the inflated root rather than parent,
    // which bind needs. parent still supplies layout params, and attaching happens just below.
    View root = inflater.inflate(R.layout.dialog_device_upgrade, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceUpgradeBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported below.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the failed id.
    // Reaching the return means all six children were found.
    missingId: {
      id = R.id.btnUpgradeLater;
      // findChildViewById is generic, so if the view with this id is not a TextView, the
      // assignment throws ClassCastException rather than returning null.
      TextView btnUpgradeLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradeLater == null) {
        break missingId;
      }

      id = R.id.btnUpgradeNow;
      TextView btnUpgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradeNow == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvUpgradeContent;
      TextView tvUpgradeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeContent == null) {
        break missingId;
      }

      id = R.id.tvUpgradeContentLabel;
      TextView tvUpgradeContentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeContentLabel == null) {
        break missingId;
      }

      id = R.id.tvUpgradeVersion;
      TextView tvUpgradeVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeVersion == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so binding a view tree whose root is another type throws
      // ClassCastException.
      return new DialogDeviceUpgradeBinding((FrameLayout) rootView, btnUpgradeLater, btnUpgradeNow,
          tvDialogTitle, tvUpgradeContent, tvUpgradeContentLabel, tvUpgradeVersion);
    }
    // The numeric id is turned into its full package:type/entry name, so a missing
    // tvUpgradeVersion shows up in the message ending in id/tvUpgradeVersion.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
