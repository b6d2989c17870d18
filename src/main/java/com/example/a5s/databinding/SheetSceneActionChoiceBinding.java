/*
 * Binds the scene action choice sheet: a title, cancel, clear and confirm texts, a ScrollView, and
 * the LinearLayout sheetOptionsContainer. Control runs from inflate to bind. Bind checks the six
 * child ids in a fixed order and builds the binding, or throws on the first id it cannot find.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class SheetSceneActionChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSheetCancel;

  @NonNull
  public final TextView btnSheetClear;

  @NonNull
  public final TextView btnSheetConfirm;

  /**
   * Looked up by id like every other field; any views a caller later adds to it are not tracked by
   * this binding.
   */
  @NonNull
  public final LinearLayout sheetOptionsContainer;

  @NonNull
  public final ScrollView sheetScroll;

  @NonNull
  public final TextView tvSheetTitle;

  private SheetSceneActionChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSheetCancel, @NonNull TextView btnSheetClear,
      @NonNull TextView btnSheetConfirm, @NonNull LinearLayout sheetOptionsContainer,
      @NonNull ScrollView sheetScroll, @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.btnSheetCancel = btnSheetCancel;
    this.btnSheetClear = btnSheetClear;
    this.btnSheetConfirm = btnSheetConfirm;
    this.sheetOptionsContainer = sheetOptionsContainer;
    this.sheetScroll = sheetScroll;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetSceneActionChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated against parent without attaching, then added only when attachToParent is
   * true, so parent must be non-null in that case.
   */
  @NonNull
  public static SheetSceneActionChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_scene_action_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetSceneActionChoiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If btnSheetClear is missing, btnSheetCancel is found and id is left at R.id.btnSheetClear.
    // Confirm, the options container, the scroll view and the title are then never checked.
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

      id = R.id.sheetOptionsContainer;
      LinearLayout sheetOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sheetOptionsContainer == null) {
        break missingId;
      }

      id = R.id.sheetScroll;
      // The generic lookup is assigned to ScrollView, so a view of another class under this id
      // fails here with ClassCastException.
      ScrollView sheetScroll = ViewBindings.findChildViewById(rootView, id);
      if (sheetScroll == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeeded; the cast requires the root to be a
      // LinearLayout.
      return new SheetSceneActionChoiceBinding((LinearLayout) rootView, btnSheetCancel,
          btnSheetClear, btnSheetConfirm, sheetOptionsContainer, sheetScroll, tvSheetTitle);
    }
    // Converts the int id left at the break into its resource name, so the message names the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
