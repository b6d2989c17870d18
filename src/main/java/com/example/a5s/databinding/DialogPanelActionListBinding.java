/*
 * Binds the action-list dialog panel layout: a title, a subtitle, two close controls, and the
 * options and footer containers. inflate creates the tree from R.layout.dialog_panel_action_list
 * and passes the root to bind. bind checks each id in turn and throws on the first one it cannot
 * find, so a built instance holds all seven views. One field is not a child at all but the root
 * itself.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

public final class DialogPanelActionListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ImageButton btnHeaderClose;

  @NonNull
  public final FrameLayout dialogPanelRoot;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutOptions;

  @NonNull
  public final TextView tvDialogSubtitle;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogPanelActionListBinding(@NonNull FrameLayout rootView, @NonNull TextView btnClose,
      @NonNull ImageButton btnHeaderClose, @NonNull FrameLayout dialogPanelRoot,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutOptions,
      @NonNull TextView tvDialogSubtitle, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnHeaderClose = btnHeaderClose;
    this.dialogPanelRoot = dialogPanelRoot;
    this.layoutFooter = layoutFooter;
    this.layoutOptions = layoutOptions;
    this.tvDialogSubtitle = tvDialogSubtitle;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPanelActionListBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates without a parent, so the root's layout_ attributes are
    // dropped and the caller must attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPanelActionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root instead of parent. Any attaching is done
    // by the following addView.
    View root = inflater.inflate(R.layout.dialog_panel_action_list, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPanelActionListBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported below.
    int id;
    // id always holds the id of the lookup in progress, so breaking out lets the code after the
    // block name exactly the view that was absent.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnHeaderClose;
      ImageButton btnHeaderClose = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderClose == null) {
        break missingId;
      }

      // dialogPanelRoot is not searched for. It is the root view cast to FrameLayout, so it and
      // getRoot() are the same object, and id is not changed here.
      FrameLayout dialogPanelRoot = (FrameLayout) rootView;

      id = R.id.layoutFooter;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layoutOptions;
      LinearLayout layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }

      id = R.id.tvDialogSubtitle;
      TextView tvDialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogSubtitle == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The same FrameLayout cast as above is repeated, so a root of another type fails with
      // ClassCastException before the constructor runs.
      return new DialogPanelActionListBinding((FrameLayout) rootView, btnClose, btnHeaderClose,
          dialogPanelRoot, layoutFooter, layoutOptions, tvDialogSubtitle, tvDialogTitle);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources.
    // Otherwise it yields a name such as package:id/layoutOptions for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
