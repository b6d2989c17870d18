/*
 * Holds the views of the scene action slider sheet. These are a title, a value text, an
 * AppCompatSeekBar with min, mid and max caption texts, and cancel, clear and confirm texts.
 * inflate reads R.layout.sheet_scene_action_slider and passes its root to bind. Bind resolves nine
 * child ids in order and either returns the binding or throws, naming the first id not found. No
 * value, range or listener is set on the seek bar here; the binding only carries references.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class SheetSceneActionSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSheetCancel;

  @NonNull
  public final TextView btnSheetClear;

  @NonNull
  public final TextView btnSheetConfirm;

  @NonNull
  public final AppCompatSeekBar sheetSeekBar;

  /**
   * The three caption TextViews are plain references; nothing here ties their text to the seek
   * bar's range.
   */
  @NonNull
  public final TextView tvSheetMax;

  @NonNull
  public final TextView tvSheetMid;

  @NonNull
  public final TextView tvSheetMin;

  @NonNull
  public final TextView tvSheetTitle;

  @NonNull
  public final TextView tvSheetValue;

  private SheetSceneActionSliderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSheetCancel, @NonNull TextView btnSheetClear,
      @NonNull TextView btnSheetConfirm, @NonNull AppCompatSeekBar sheetSeekBar,
      @NonNull TextView tvSheetMax, @NonNull TextView tvSheetMid, @NonNull TextView tvSheetMin,
      @NonNull TextView tvSheetTitle, @NonNull TextView tvSheetValue) {
    this.rootView = rootView;
    this.btnSheetCancel = btnSheetCancel;
    this.btnSheetClear = btnSheetClear;
    this.btnSheetConfirm = btnSheetConfirm;
    this.sheetSeekBar = sheetSeekBar;
    this.tvSheetMax = tvSheetMax;
    this.tvSheetMid = tvSheetMid;
    this.tvSheetMin = tvSheetMin;
    this.tvSheetTitle = tvSheetTitle;
    this.tvSheetValue = tvSheetValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSceneActionSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added to parent after inflation, so parent must be
   * non-null then; when it is false, parent only supplies layout params.
   */
  @NonNull
  public static SheetSceneActionSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_scene_action_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSceneActionSliderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If tvSheetMid is missing, the five lookups before it succeed: the three buttons, the seek
    // bar and tvSheetMax. id then holds R.id.tvSheetMid, and tvSheetMin, tvSheetTitle and
    // tvSheetValue are never searched.
    missingId: {
      id = R.id.btnSheetCancel;
      TextView btnSheetCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetCancel == null) {
        break missingId;
      }

      id = R.id.btnSheetClear;
      TextView btnSheetClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetClear == null) {
        break missingId;
      }

      id = R.id.btnSheetConfirm;
      TextView btnSheetConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetConfirm == null) {
        break missingId;
      }

      id = R.id.sheetSeekBar;
      // The view under this id must be an AppCompatSeekBar or a subclass of it; otherwise the
      // generic assignment throws ClassCastException rather than taking the missing-view path.
      AppCompatSeekBar sheetSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sheetSeekBar == null) {
        break missingId;
      }

      id = R.id.tvSheetMax;
      TextView tvSheetMax = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetMax == null) {
        break missingId;
      }

      id = R.id.tvSheetMid;
      TextView tvSheetMid = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetMid == null) {
        break missingId;
      }

      id = R.id.tvSheetMin;
      TextView tvSheetMin = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetMin == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      id = R.id.tvSheetValue;
      TextView tvSheetValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetValue == null) {
        break missingId;
      }

      // Built only when all nine lookups returned non-null views; the cast also requires the root
      // to be a LinearLayout.
      return new SheetSceneActionSliderBinding((LinearLayout) rootView, btnSheetCancel, btnSheetClear,
          btnSheetConfirm, sheetSeekBar, tvSheetMax, tvSheetMid, tvSheetMin, tvSheetTitle,
          tvSheetValue);
    }
    // Turns the saved int id into its resource name for the message, so only the first missing
    // view is reported even if others are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
