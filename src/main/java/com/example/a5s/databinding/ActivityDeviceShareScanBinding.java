/*
 * Holds typed references to the views of the device share scan screen: a camera preview, a
 * progress bar, a status text and three clickable views. Its root is a LinearLayout. inflate
 * builds the layout and hands its root to bind. bind resolves the six children by id and throws a
 * NullPointerException naming the first id it cannot resolve, so a returned instance has every
 * field set.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityDeviceShareScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnManualInput;

  @NonNull
  public final TextView btnPickFromAlbum;

  /**
   * A CameraX PreviewView; this class only holds the reference, and connecting a camera stream to
   * it is left to the caller.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvScanStatus;

  /**
   * Private: instances come only from bind, after each view has been found.
   */
  private ActivityDeviceShareScanBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull TextView btnManualInput,
      @NonNull TextView btnPickFromAlbum, @NonNull PreviewView previewView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvScanStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnManualInput = btnManualInput;
    this.btnPickFromAlbum = btnPickFromAlbum;
    this.previewView = previewView;
    this.progressBar = progressBar;
    this.tvScanStatus = tvScanStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceShareScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceShareScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here because LayoutInflater would otherwise return the parent, and bind
    // would then search from the wrong root.
    View root = inflater.inflate(R.layout.activity_device_share_scan, parent, false);
    // Passing true with a null parent makes addView run on null and throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceShareScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id first, so the throw after the block can name exactly the view whose
    // lookup returned null.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnManualInput;
      TextView btnManualInput = ViewBindings.findChildViewById(rootView, id);
      if (btnManualInput == null) {
        break missingId;
      }

      id = R.id.btnPickFromAlbum;
      TextView btnPickFromAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFromAlbum == null) {
        break missingId;
      }

      id = R.id.previewView;
      // The found view is cast to PreviewView; a different view class under this id throws
      // ClassCastException rather than breaking out.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvScanStatus;
      TextView tvScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new ActivityDeviceShareScanBinding((LinearLayout) rootView, btnBack, btnManualInput,
          btnPickFromAlbum, previewView, progressBar, tvScanStatus);
    }
    // getResourceName resolves the id against the root's resources. For example, a missing
    // tvScanStatus gives com.example.a5s:id/tvScanStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
