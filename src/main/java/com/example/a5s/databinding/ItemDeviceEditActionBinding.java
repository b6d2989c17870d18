/*
 * Wraps the item_device_edit_action layout. Inflate builds it from the layout resource, and bind
 * looks up the single identified TextView under a FrameLayout root, throwing with the id's
 * resource name if that view is absent.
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

public final class ItemDeviceEditActionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnEditCard;

  private ItemDeviceEditActionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnEditCard) {
    this.rootView = rootView;
    this.btnEditCard = btnEditCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceEditActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceEditActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false keeps the returned view the layout root. addView
    // then attaches it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_device_edit_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceEditActionBinding bind(@NonNull View rootView) {
    int id;
    // Id is set before the lookup, so a break leaves it naming btnEditCard for the error message
    // below.
    missingId: {
      id = R.id.btnEditCard;
      TextView btnEditCard = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCard == null) {
        break missingId;
      }

      return new ItemDeviceEditActionBinding((FrameLayout) rootView, btnEditCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
