/*
 * Holds typed references to the six views of the device model screen, under a LinearLayout root.
 * Both inflate overloads inflate the layout and pass its root to bind. bind finds each child by id
 * in a fixed order and either returns a fully populated instance or throws a NullPointerException
 * naming the first missing id.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityDeviceModelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvTsl;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvKeys;

  /**
   * The constructor is private and is reached only from bind, after every argument has been
   * checked for null.
   */
  private ActivityDeviceModelBinding(@NonNull LinearLayout rootView, @NonNull Button btnReload,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvTsl,
      @NonNull TextView tvDeviceName, @NonNull TextView tvError, @NonNull TextView tvKeys) {
    this.rootView = rootView;
    this.btnReload = btnReload;
    this.progressBar = progressBar;
    this.rvTsl = rvTsl;
    this.tvDeviceName = tvDeviceName;
    this.tvError = tvError;
    this.tvKeys = tvKeys;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that the returned view is the layout root and not the
    // parent. It attaches afterwards only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceModelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is assigned before its lookup, so on a break id still names the view that was not
    // found. The lookups run from btnReload to tvKeys, and the first null stops the search.
    missingId: {
      id = R.id.btnReload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvTsl;
      RecyclerView rvTsl = ViewBindings.findChildViewById(rootView, id);
      if (rvTsl == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvKeys;
      TextView tvKeys = ViewBindings.findChildViewById(rootView, id);
      if (tvKeys == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout, even when
      // every child was found.
      return new ActivityDeviceModelBinding((LinearLayout) rootView, btnReload, progressBar, rvTsl,
          tvDeviceName, tvError, tvKeys);
    }
    // For example, if rvTsl is absent, the message ends with com.example.a5s:id/rvTsl. Views after
    // it in the sequence are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
