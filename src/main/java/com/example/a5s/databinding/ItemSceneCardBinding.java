/*
 * Binds the item_scene_card layout, a FrameLayout root holding seven required children: title and
 * summary text, a play button with its icon, a remove button, a content container and a drag hint.
 * Inflation and binding share one path: both inflate overloads finish in bind, which resolves
 * every child by id before any object exists. So an ItemSceneCardBinding is either fully populated
 * or never built. Callers reach the views through the public final fields and the root through
 * getRoot, which returns the FrameLayout itself.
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

/**
 * Instances come only from bind, since the constructor is private, so every field is non-null for
 * the life of the object.
 */
public final class ItemSceneCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnPlay;

  @NonNull
  public final FrameLayout btnRemoveCard;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final LinearLayout layoutDragHint;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  private ItemSceneCardBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnPlay,
      @NonNull FrameLayout btnRemoveCard, @NonNull LinearLayout cardContent,
      @NonNull ImageView ivPlay, @NonNull LinearLayout layoutDragHint, @NonNull TextView tvSummary,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.btnRemoveCard = btnRemoveCard;
    this.cardContent = cardContent;
    this.ivPlay = ivPlay;
    this.layoutDragHint = layoutDragHint;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The no-parent overload passes null and false, which skips addView; with a null parent the
   * inflater has no parent to build layout params for the root.
   */
  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached here, even when attachToParent is true; the explicit addView that
    // follows keeps inflation and attaching as separate steps.
    View root = inflater.inflate(R.layout.item_scene_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, and the first one that returns null ends the search. For
   * example, if both btnRemoveCard and tvTitle are absent, the message names btnRemoveCard,
   * because it is checked second and tvTitle seventh.
   */
  @NonNull
  public static ItemSceneCardBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so a missing one can be reported.
    int id;
    // Each failed lookup leaves this block with id still set, so the error path knows which view
    // was missing.
    missingId: {
      id = R.id.btnPlay;
      LinearLayout btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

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

      id = R.id.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.layoutDragHint;
      LinearLayout layoutDragHint = ViewBindings.findChildViewById(rootView, id);
      if (layoutDragHint == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if bind is handed a root of another
      // type.
      return new ItemSceneCardBinding((FrameLayout) rootView, btnPlay, btnRemoveCard, cardContent,
          ivPlay, layoutDragHint, tvSummary, tvTitle);
    }
    // The message carries the resource name rather than the raw integer, so the missing view can
    // be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
