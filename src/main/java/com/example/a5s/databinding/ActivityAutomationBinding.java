/*
 * Binds the activity_automation layout, whose root is a FrameLayout rather than a
 * ConstraintLayout. inflate builds the tree and hands the root to bind. bind looks up 13 ids in
 * order, throws with the resource name of the first one it cannot find, and otherwise builds the
 * binding with all of them. The result keeps only references to those views and the root, and
 * changes nothing on them.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Follows the same shape as the other bindings in this package, but getRoot returns FrameLayout,
 * so callers that rely on the root's class must use that type.
 */
public final class ActivityAutomationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCreateEmpty;

  @NonNull
  public final ImageView btnEditCards;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final FrameLayout dockContainer;

  @NonNull
  public final ImageView fabAdd;

  /**
   * headerBar is a LinearLayout in this layout, while the same id name is a ConstraintLayout in
   * the action layouts. R.id.headerBar is one int across layouts, and each binding searches only
   * its own root, so the two do not clash.
   */
  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvRules;

  /**
   * swipeRefresh is a SwipeRefreshLayout from the androidx library. Like the other fields, it is
   * only stored, with no listener attached here.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only source of instances and guarantees a full non-null set of views.
   * The argument list in bind must keep this parameter order; three ImageView and three
   * LinearLayout parameters could be swapped among themselves without a compile error.
   */
  private ActivityAutomationBinding(@NonNull FrameLayout rootView, @NonNull Button btnCreateEmpty,
      @NonNull ImageView btnEditCards, @NonNull LinearLayout contentRoot,
      @NonNull FrameLayout dockContainer, @NonNull ImageView fabAdd,
      @NonNull LinearLayout headerBar, @NonNull ImageView ivMenu, @NonNull LinearLayout layoutEmpty,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvRules,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCreateEmpty = btnCreateEmpty;
    this.btnEditCards = btnEditCards;
    this.contentRoot = contentRoot;
    this.dockContainer = dockContainer;
    this.fabAdd = fabAdd;
    this.headerBar = headerBar;
    this.ivMenu = ivMenu;
    this.layoutEmpty = layoutEmpty;
    this.progressBar = progressBar;
    this.rvRules = rvRules;
    this.swipeRefresh = swipeRefresh;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutomationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutomationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates activity_automation with the parent used only for layout parameters. The root is
    // attached below when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_automation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout containing all 13 ids. The lookups search the root's
   * descendants, not the root itself.
   */
  @NonNull
  public static ActivityAutomationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnCreateEmpty;
      Button btnCreateEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateEmpty == null) {
        break missingId;
      }

      id = R.id.btnEditCards;
      ImageView btnEditCards = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCards == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.dockContainer;
      FrameLayout dockContainer = ViewBindings.findChildViewById(rootView, id);
      if (dockContainer == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      ImageView fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvRules;
      RecyclerView rvRules = ViewBindings.findChildViewById(rootView, id);
      if (rvRules == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after all 13 views are found, so a root of the wrong
      // class with every id present fails here with ClassCastException instead of the missing-view
      // error.
      return new ActivityAutomationBinding((FrameLayout) rootView, btnCreateEmpty, btnEditCards,
          contentRoot, dockContainer, fabAdd, headerBar, ivMenu, layoutEmpty, progressBar, rvRules,
          swipeRefresh, tvStatus, tvTitle);
    }
    // id still holds the lookup that failed. For example, a tree lacking only rvRules passes the
    // first nine checks and reports rvRules.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
