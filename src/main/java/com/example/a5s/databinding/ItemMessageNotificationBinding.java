/*
 * Wraps item_message_notification, whose root is a LinearLayout, and holds seven child views found
 * by id: one ImageView, five TextViews and a plain View. Inflate creates the tree from the layout
 * resource and passes the root to bind. Bind finds each id in turn and constructs the binding only
 * when all seven exist; otherwise it throws, naming the first absent id. GetRoot returns that same
 * LinearLayout for the caller to display.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class ItemMessageNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as a plain View, so the lookup accepts any view class under that id, and callers can use
   * only View methods on it without a cast.
   */
  @NonNull
  public final View viewUnreadDot;

  /**
   * Private; bind is its only caller and passes a non-null view for every parameter.
   */
  private ItemMessageNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnDelete, @NonNull TextView tvCategory, @NonNull TextView tvContent,
      @NonNull TextView tvMeta, @NonNull TextView tvTime, @NonNull TextView tvTitle,
      @NonNull View viewUnreadDot) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.tvCategory = tvCategory;
    this.tvContent = tvContent;
    this.tvMeta = tvMeta;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.viewUnreadDot = viewUnreadDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's own layout attributes get no LayoutParams until the
   * caller adds it somewhere.
   */
  @NonNull
  public static ItemMessageNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout's root. Attaching it afterwards
    // through addView needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Views are looked up in declaration order. For example, if tvMeta and tvTime are both
    // missing, the break after tvMeta means only tvMeta is reported.
    missingId: {
      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewUnreadDot;
      View viewUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (viewUnreadDot == null) {
        break missingId;
      }

      // Reached after all seven lookups succeed; the cast fails with ClassCastException if the
      // root is not a LinearLayout.
      return new ItemMessageNotificationBinding((LinearLayout) rootView, btnDelete, tvCategory,
          tvContent, tvMeta, tvTime, tvTitle, viewUnreadDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
