/*
 * Binds the views of the activity_after_sales_tracking layout to typed fields so callers reach
 * them without repeated lookups. Callers either inflate the layout through one of the inflate
 * methods, which hand the new tree to bind, or pass an already inflated tree to bind directly.
 * bind resolves every required child by id and only then calls the private constructor, so a
 * returned object always holds all its views. A missing view raises NullPointerException naming
 * the resource instead. getRoot gives back the ScrollView at the top of the tree, which is what a
 * caller sets as its content.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Holds references to views already in one inflated tree; it creates no views of its own and keeps
 * no state beyond these final fields, so an instance belongs to exactly that tree.
 */
public final class ActivityAfterSalesTrackingBinding implements ViewBinding {
  /**
   * The top view of the tree; bind casts its argument to ScrollView before storing it here, so a
   * layout whose root is another type fails with ClassCastException rather than producing a
   * binding.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field below is final and non-null because the constructor is reached only after
   * bind has found each matching id under the root.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnDoneTracking;

  /**
   * Declared as a LinearLayout rather than a Button, so click listeners and styling for this
   * control attach to the container view.
   */
  @NonNull
  public final LinearLayout btnPickSupplementAttachments;

  @NonNull
  public final Button btnRefreshTracking;

  @NonNull
  public final Button btnSubmitSupplement;

  @NonNull
  public final LinearLayout cardSupplementHistory;

  @NonNull
  public final LinearLayout cardTrackingSupplement;

  /**
   * The three EditText fields are the only editable views here; their current text is read
   * straight from the widgets, since the binding stores nothing but view references.
   */
  @NonNull
  public final EditText etSupplementBody;

  @NonNull
  public final EditText etSupplementReturnCarrier;

  @NonNull
  public final EditText etSupplementReturnTracking;

  @NonNull
  public final TextView tvSupplementAttachmentStatus;

  @NonNull
  public final TextView tvSupplementHistory;

  @NonNull
  public final TextView tvSupplementRequest;

  @NonNull
  public final TextView tvSupplementTypes;

  @NonNull
  public final TextView tvTrackingAwaitingCustomer;

  @NonNull
  public final TextView tvTrackingCode;

  @NonNull
  public final TextView tvTrackingCreated;

  @NonNull
  public final TextView tvTrackingOutbound;

  @NonNull
  public final TextView tvTrackingProduct;

  @NonNull
  public final TextView tvTrackingProgressLogistics;

  @NonNull
  public final TextView tvTrackingProgressResolution;

  @NonNull
  public final TextView tvTrackingProgressReviewing;

  @NonNull
  public final TextView tvTrackingProgressSubmitted;

  @NonNull
  public final TextView tvTrackingResolution;

  @NonNull
  public final TextView tvTrackingReturn;

  @NonNull
  public final TextView tvTrackingRma;

  @NonNull
  public final TextView tvTrackingService;

  @NonNull
  public final TextView tvTrackingStatus;

  @NonNull
  public final TextView tvTrackingTicketNo;

  /**
   * Last of the 30 child views; bind looks them up in the same order as these fields are declared.
   */
  @NonNull
  public final TextView tvTrackingUpdated;

  /**
   * Private, so bind is the only way to obtain an instance; the parameter order must match the
   * call in bind exactly, because many neighbouring parameters share the TextView type and a swap
   * would still compile but wire the wrong views.
   */
  private ActivityAfterSalesTrackingBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnDoneTracking, @NonNull LinearLayout btnPickSupplementAttachments,
      @NonNull Button btnRefreshTracking, @NonNull Button btnSubmitSupplement,
      @NonNull LinearLayout cardSupplementHistory, @NonNull LinearLayout cardTrackingSupplement,
      @NonNull EditText etSupplementBody, @NonNull EditText etSupplementReturnCarrier,
      @NonNull EditText etSupplementReturnTracking,
      @NonNull TextView tvSupplementAttachmentStatus, @NonNull TextView tvSupplementHistory,
      @NonNull TextView tvSupplementRequest, @NonNull TextView tvSupplementTypes,
      @NonNull TextView tvTrackingAwaitingCustomer, @NonNull TextView tvTrackingCode,
      @NonNull TextView tvTrackingCreated, @NonNull TextView tvTrackingOutbound,
      @NonNull TextView tvTrackingProduct, @NonNull TextView tvTrackingProgressLogistics,
      @NonNull TextView tvTrackingProgressResolution, @NonNull TextView tvTrackingProgressReviewing,
      @NonNull TextView tvTrackingProgressSubmitted, @NonNull TextView tvTrackingResolution,
      @NonNull TextView tvTrackingReturn, @NonNull TextView tvTrackingRma,
      @NonNull TextView tvTrackingService, @NonNull TextView tvTrackingStatus,
      @NonNull TextView tvTrackingTicketNo, @NonNull TextView tvTrackingUpdated) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDoneTracking = btnDoneTracking;
    this.btnPickSupplementAttachments = btnPickSupplementAttachments;
    this.btnRefreshTracking = btnRefreshTracking;
    this.btnSubmitSupplement = btnSubmitSupplement;
    this.cardSupplementHistory = cardSupplementHistory;
    this.cardTrackingSupplement = cardTrackingSupplement;
    this.etSupplementBody = etSupplementBody;
    this.etSupplementReturnCarrier = etSupplementReturnCarrier;
    this.etSupplementReturnTracking = etSupplementReturnTracking;
    this.tvSupplementAttachmentStatus = tvSupplementAttachmentStatus;
    this.tvSupplementHistory = tvSupplementHistory;
    this.tvSupplementRequest = tvSupplementRequest;
    this.tvSupplementTypes = tvSupplementTypes;
    this.tvTrackingAwaitingCustomer = tvTrackingAwaitingCustomer;
    this.tvTrackingCode = tvTrackingCode;
    this.tvTrackingCreated = tvTrackingCreated;
    this.tvTrackingOutbound = tvTrackingOutbound;
    this.tvTrackingProduct = tvTrackingProduct;
    this.tvTrackingProgressLogistics = tvTrackingProgressLogistics;
    this.tvTrackingProgressResolution = tvTrackingProgressResolution;
    this.tvTrackingProgressReviewing = tvTrackingProgressReviewing;
    this.tvTrackingProgressSubmitted = tvTrackingProgressSubmitted;
    this.tvTrackingResolution = tvTrackingResolution;
    this.tvTrackingReturn = tvTrackingReturn;
    this.tvTrackingRma = tvTrackingRma;
    this.tvTrackingService = tvTrackingService;
    this.tvTrackingStatus = tvTrackingStatus;
    this.tvTrackingTicketNo = tvTrackingTicketNo;
    this.tvTrackingUpdated = tvTrackingUpdated;
  }

  /**
   * Returns the same ScrollView on every call; it is the view to pass to setContentView or add to
   * a container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout parameters from a parent and is not attached
   * anywhere, so the caller must place it itself, for instance through setContentView(getRoot()).
   */
  @NonNull
  public static ActivityAfterSalesTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the caller must supply a non-null parent, since parent.addView is
   * called directly and a null parent throws NullPointerException.
   */
  @NonNull
  public static ActivityAfterSalesTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here even when attaching: parent is still given so the root receives
    // layout parameters suited to it, and the attach is done by hand below. With true, the
    // inflater would return the parent instead of the layout root, and bind would search and cast
    // the wrong view.
    View root = inflater.inflate(R.layout.activity_after_sales_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional attach, so if a lookup fails the new tree still stays inside
    // parent when attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any view whose tree came from this layout, such as one inflated elsewhere; rootView
   * itself must be the ScrollView and each required id must be found beneath it.
   */
  @NonNull
  public static ActivityAfterSalesTrackingBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one ends the block
    // and its id is reported in the exception below.
    int id;
    // The labelled block lets every failed lookup jump to the same error path; a normal pass ends
    // in the return inside the block, so the code after the block runs only on failure.
    missingId: {
      // id is assigned before each lookup so that on a break it still holds the id that failed.
      // For example, if tvTrackingRma were absent, lookups 1 to 25 succeed, the 26th breaks with
      // id = R.id.tvTrackingRma, and the message ends with its full resource name such as
      // com.example.a5s:id/tvTrackingRma.
      id = R.id.btnBack;
      // The result type is inferred from the local variable, so a view that has this id but an
      // incompatible class throws ClassCastException here instead of taking the missing-view path.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDoneTracking;
      Button btnDoneTracking = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneTracking == null) {
        break missingId;
      }

      id = R.id.btnPickSupplementAttachments;
      LinearLayout btnPickSupplementAttachments = ViewBindings.findChildViewById(rootView, id);
      if (btnPickSupplementAttachments == null) {
        break missingId;
      }

      id = R.id.btnRefreshTracking;
      Button btnRefreshTracking = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshTracking == null) {
        break missingId;
      }

      id = R.id.btnSubmitSupplement;
      Button btnSubmitSupplement = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSupplement == null) {
        break missingId;
      }

      id = R.id.cardSupplementHistory;
      LinearLayout cardSupplementHistory = ViewBindings.findChildViewById(rootView, id);
      if (cardSupplementHistory == null) {
        break missingId;
      }

      id = R.id.cardTrackingSupplement;
      LinearLayout cardTrackingSupplement = ViewBindings.findChildViewById(rootView, id);
      if (cardTrackingSupplement == null) {
        break missingId;
      }

      id = R.id.etSupplementBody;
      EditText etSupplementBody = ViewBindings.findChildViewById(rootView, id);
      if (etSupplementBody == null) {
        break missingId;
      }

      id = R.id.etSupplementReturnCarrier;
      EditText etSupplementReturnCarrier = ViewBindings.findChildViewById(rootView, id);
      if (etSupplementReturnCarrier == null) {
        break missingId;
      }

      id = R.id.etSupplementReturnTracking;
      EditText etSupplementReturnTracking = ViewBindings.findChildViewById(rootView, id);
      if (etSupplementReturnTracking == null) {
        break missingId;
      }

      id = R.id.tvSupplementAttachmentStatus;
      TextView tvSupplementAttachmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSupplementAttachmentStatus == null) {
        break missingId;
      }

      id = R.id.tvSupplementHistory;
      TextView tvSupplementHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvSupplementHistory == null) {
        break missingId;
      }

      id = R.id.tvSupplementRequest;
      TextView tvSupplementRequest = ViewBindings.findChildViewById(rootView, id);
      if (tvSupplementRequest == null) {
        break missingId;
      }

      id = R.id.tvSupplementTypes;
      TextView tvSupplementTypes = ViewBindings.findChildViewById(rootView, id);
      if (tvSupplementTypes == null) {
        break missingId;
      }

      id = R.id.tvTrackingAwaitingCustomer;
      TextView tvTrackingAwaitingCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingAwaitingCustomer == null) {
        break missingId;
      }

      id = R.id.tvTrackingCode;
      TextView tvTrackingCode = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingCode == null) {
        break missingId;
      }

      id = R.id.tvTrackingCreated;
      TextView tvTrackingCreated = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingCreated == null) {
        break missingId;
      }

      id = R.id.tvTrackingOutbound;
      TextView tvTrackingOutbound = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingOutbound == null) {
        break missingId;
      }

      id = R.id.tvTrackingProduct;
      TextView tvTrackingProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingProduct == null) {
        break missingId;
      }

      id = R.id.tvTrackingProgressLogistics;
      TextView tvTrackingProgressLogistics = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingProgressLogistics == null) {
        break missingId;
      }

      id = R.id.tvTrackingProgressResolution;
      TextView tvTrackingProgressResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingProgressResolution == null) {
        break missingId;
      }

      id = R.id.tvTrackingProgressReviewing;
      TextView tvTrackingProgressReviewing = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingProgressReviewing == null) {
        break missingId;
      }

      id = R.id.tvTrackingProgressSubmitted;
      TextView tvTrackingProgressSubmitted = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingProgressSubmitted == null) {
        break missingId;
      }

      id = R.id.tvTrackingResolution;
      TextView tvTrackingResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingResolution == null) {
        break missingId;
      }

      id = R.id.tvTrackingReturn;
      TextView tvTrackingReturn = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingReturn == null) {
        break missingId;
      }

      id = R.id.tvTrackingRma;
      TextView tvTrackingRma = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingRma == null) {
        break missingId;
      }

      id = R.id.tvTrackingService;
      TextView tvTrackingService = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingService == null) {
        break missingId;
      }

      id = R.id.tvTrackingStatus;
      TextView tvTrackingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingStatus == null) {
        break missingId;
      }

      id = R.id.tvTrackingTicketNo;
      TextView tvTrackingTicketNo = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingTicketNo == null) {
        break missingId;
      }

      id = R.id.tvTrackingUpdated;
      TextView tvTrackingUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingUpdated == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast on rootView is the single check of the
      // root's own type.
      return new ActivityAfterSalesTrackingBinding((ScrollView) rootView, btnBack, btnDoneTracking,
          btnPickSupplementAttachments, btnRefreshTracking, btnSubmitSupplement,
          cardSupplementHistory, cardTrackingSupplement, etSupplementBody, etSupplementReturnCarrier,
          etSupplementReturnTracking, tvSupplementAttachmentStatus, tvSupplementHistory,
          tvSupplementRequest, tvSupplementTypes, tvTrackingAwaitingCustomer, tvTrackingCode,
          tvTrackingCreated, tvTrackingOutbound, tvTrackingProduct, tvTrackingProgressLogistics,
          tvTrackingProgressResolution, tvTrackingProgressReviewing, tvTrackingProgressSubmitted,
          tvTrackingResolution, tvTrackingReturn, tvTrackingRma, tvTrackingService,
          tvTrackingStatus, tvTrackingTicketNo, tvTrackingUpdated);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message; it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view ends here with an exception, so callers never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
