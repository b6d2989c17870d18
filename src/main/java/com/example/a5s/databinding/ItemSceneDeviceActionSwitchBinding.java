/*
 * Provides typed references into the item_scene_device_action_switch layout: a SwitchCompat plus a
 * title TextView and a subtitle TextView inside a LinearLayout root. bind checks switchAction,
 * then tvSubtitle, then tvTitle, and builds the object only when all three are present. The
 * inflate overloads inflate the layout, attach the root to parent only when asked, and then defer
 * to bind. Holding the switch as a field lets callers read or set its checked state without
 * repeating a lookup.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * All four references are fixed at construction and cannot be null, because bind throws before
 * reaching the constructor if any child is absent.
 */
public final class ItemSceneDeviceActionSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switchAction;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ItemSceneDeviceActionSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switchAction, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.switchAction = switchAction;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneDeviceActionSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ItemSceneDeviceActionSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the same inflated root goes through bind whether or
    // not it is later added to parent.
    View root = inflater.inflate(R.layout.item_scene_device_action_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup result is assigned to a SwitchCompat variable, so a view with the switchAction id
   * of another widget type throws ClassCastException at that assignment.
   */
  @NonNull
  public static ItemSceneDeviceActionSwitchBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // Exiting the block by break leaves id at the value of the failed lookup.
    missingId: {
      id = R.id.switchAction;
      SwitchCompat switchAction = ViewBindings.findChildViewById(rootView, id);
      if (switchAction == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemSceneDeviceActionSwitchBinding((LinearLayout) rootView, switchAction,
          tvSubtitle, tvTitle);
    }
    // Reports only the first missing id; for example, if switchAction is absent, tvSubtitle and
    // tvTitle are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
