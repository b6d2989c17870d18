/*
 * Binds the dialog_automation_choice_picker layout. The inflate methods inflate it and pass the
 * root to bind. bind looks up two TextView titles, a cancel TextView and a LinearLayout container
 * under a FrameLayout root, and either stores all four or throws NullPointerException naming the
 * first ID not found.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * The private constructor leaves bind, reached directly or through inflate, as the only way to
 * obtain an instance.
 */
public final class DialogAutomationChoicePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  /**
   * layoutOptions is the only container field here; as a LinearLayout, it can take child views at
   * run time through addView.
   */
  @NonNull
  public final LinearLayout layoutOptions;

  @NonNull
  public final TextView tvDialogSubtitle;

  @NonNull
  public final TextView tvDialogTitle;

  private DialogAutomationChoicePickerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnCancel, @NonNull LinearLayout layoutOptions,
      @NonNull TextView tvDialogSubtitle, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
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
  public static DialogAutomationChoicePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAutomationChoicePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the inflater returns the FrameLayout root itself, which
    // bind needs.
    View root = inflater.inflate(R.layout.dialog_automation_choice_picker, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation; it throws NullPointerException if parent is
      // null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAutomationChoicePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A miss at any lookup jumps past the return with id holding that lookup's ID.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // If btnCancel is present but layoutOptions is missing, the break fires here with id equal
      // to R.id.layoutOptions, and the two title lookups never run.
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

      // The root must be a FrameLayout, or this cast throws ClassCastException after all lookups
      // have succeeded.
      return new DialogAutomationChoicePickerBinding((FrameLayout) rootView, btnCancel,
          layoutOptions, tvDialogSubtitle, tvDialogTitle);
    }
    // Only reached through a break; the resource name makes the error message show which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
