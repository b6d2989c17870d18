/*
 * Resolves the views of the activity_add_device layout into typed fields under a LinearLayout
 * root. inflate creates the layout and passes its root to bind. bind looks up seven child views by
 * ID and either throws, naming the first one absent, or hands them all to the private constructor.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Each field is assigned once in the constructor, and bind only reaches the constructor after
 * every lookup has returned non-null.
 */
public final class ActivityAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageButton btnClearName;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final EditText etDeviceName;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvSn;

  /**
   * Argument order must match the order bind passes the views in, since tvError and tvSn are both
   * TextView and could be swapped without a compile error.
   */
  private ActivityAddDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageButton btnClearName, @NonNull Button btnConfirm, @NonNull EditText etDeviceName,
      @NonNull ProgressBar progressBar, @NonNull TextView tvError, @NonNull TextView tvSn) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearName = btnClearName;
    this.btnConfirm = btnConfirm;
    this.etDeviceName = etDeviceName;
    this.progressBar = progressBar;
    this.tvError = tvError;
    this.tvSn = tvSn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root, which bind needs.
    // Attaching then happens separately, below.
    View root = inflater.inflate(R.layout.activity_add_device, parent, false);
    // addView is called on parent, so attachToParent being true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's ID.
    int id;
    // A break sends control past the return to the throw, leaving id set to the ID that was not
    // found. For example, if btnBack is present but btnClearName is missing, id is btnClearName
    // when the block exits.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearName;
      ImageButton btnClearName = ViewBindings.findChildViewById(rootView, id);
      if (btnClearName == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.etDeviceName;
      EditText etDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceName == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvSn;
      TextView tvSn = ViewBindings.findChildViewById(rootView, id);
      if (tvSn == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityAddDeviceBinding((LinearLayout) rootView, btnBack, btnClearName,
          btnConfirm, etDeviceName, progressBar, tvError, tvSn);
    }
    // Converts the failed ID to its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
