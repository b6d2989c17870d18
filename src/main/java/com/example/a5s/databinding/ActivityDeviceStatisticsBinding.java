/*
 * Holds typed references to the device statistics screen: a FrameLayout root holding a ComposeView
 * and a second FrameLayout. inflate builds the layout and passes its root to bind. bind requires
 * both children and throws a NullPointerException naming the first missing id.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ActivityDeviceStatisticsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A ComposeView, so this screen's content can be set as Compose UI on it; the binding only keeps
   * the reference.
   */
  @NonNull
  public final ComposeView composeContent;

  @NonNull
  public final FrameLayout dockContainer;

  private ActivityDeviceStatisticsBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView composeContent, @NonNull FrameLayout dockContainer) {
    this.rootView = rootView;
    this.composeContent = composeContent;
    this.dockContainer = dockContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the inflated root, not the parent, reaches bind. Attaching needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_device_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceStatisticsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // composeContent is checked first. If both views are missing, only composeContent is reported.
    missingId: {
      id = R.id.composeContent;
      ComposeView composeContent = ViewBindings.findChildViewById(rootView, id);
      if (composeContent == null) {
        break missingId;
      }

      id = R.id.dockContainer;
      FrameLayout dockContainer = ViewBindings.findChildViewById(rootView, id);
      if (dockContainer == null) {
        break missingId;
      }

      // Both children were found; the cast throws ClassCastException unless the layout root is a
      // FrameLayout.
      return new ActivityDeviceStatisticsBinding((FrameLayout) rootView, composeContent,
          dockContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
