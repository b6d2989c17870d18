/*
 * Gives typed access to the 26 child views of the activity_after_sales layout and to its
 * ScrollView root. inflate builds that layout from a LayoutInflater and passes the result to bind;
 * bind can also be called on a view tree built elsewhere. bind fetches each child by ID in a fixed
 * order, stops at the first one missing and throws with that view's resource name. When all are
 * found it passes them to the private constructor, so the object holds only these final
 * references, each non-null.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
 * The constructor is private, so bind is the only way to get an instance.
 */
public final class ActivityAfterSalesBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final LinearLayout cardAfterSalesHistory;

  @NonNull
  public final LinearLayout cardProductPhoto;

  @NonNull
  public final LinearLayout cardPurchaseProof;

  /**
   * The only CheckBox among the bound views; bind expects a CheckBox under the cbAgreement ID.
   */
  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etIssueDescription;

  /**
   * One of four EditText fields; bind checks each one separately, so any absent field makes
   * binding fail as a whole.
   */
  @NonNull
  public final EditText etProductModelOther;

  @NonNull
  public final EditText etSerialNumber;

  @NonNull
  public final LinearLayout rowContactMethod;

  @NonNull
  public final LinearLayout rowIssueType;

  @NonNull
  public final LinearLayout rowProductModel;

  @NonNull
  public final LinearLayout rowPurchaseChannel;

  @NonNull
  public final LinearLayout rowPurchaseDate;

  @NonNull
  public final TextView tvAfterSalesHistoryMeta;

  @NonNull
  public final TextView tvAfterSalesHistorySubtitle;

  @NonNull
  public final TextView tvAfterSalesHistoryTitle;

  @NonNull
  public final TextView tvContactMethod;

  @NonNull
  public final TextView tvDescriptionCount;

  @NonNull
  public final TextView tvIssueType;

  @NonNull
  public final TextView tvProductModel;

  @NonNull
  public final TextView tvProductPhotoStatus;

  @NonNull
  public final TextView tvPurchaseChannel;

  @NonNull
  public final TextView tvPurchaseDate;

  @NonNull
  public final TextView tvPurchaseProofStatus;

  /**
   * Takes the root plus 26 views in the same order bind supplies them. Many parameters share a
   * type, with 13 TextView, 8 LinearLayout and 4 EditText, so reordering arguments would compile
   * yet attach views to the wrong fields.
   */
  private ActivityAfterSalesBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSubmit, @NonNull LinearLayout cardAfterSalesHistory,
      @NonNull LinearLayout cardProductPhoto, @NonNull LinearLayout cardPurchaseProof,
      @NonNull CheckBox cbAgreement, @NonNull EditText etEmail, @NonNull EditText etIssueDescription,
      @NonNull EditText etProductModelOther, @NonNull EditText etSerialNumber,
      @NonNull LinearLayout rowContactMethod, @NonNull LinearLayout rowIssueType,
      @NonNull LinearLayout rowProductModel, @NonNull LinearLayout rowPurchaseChannel,
      @NonNull LinearLayout rowPurchaseDate, @NonNull TextView tvAfterSalesHistoryMeta,
      @NonNull TextView tvAfterSalesHistorySubtitle, @NonNull TextView tvAfterSalesHistoryTitle,
      @NonNull TextView tvContactMethod, @NonNull TextView tvDescriptionCount,
      @NonNull TextView tvIssueType, @NonNull TextView tvProductModel,
      @NonNull TextView tvProductPhotoStatus, @NonNull TextView tvPurchaseChannel,
      @NonNull TextView tvPurchaseDate, @NonNull TextView tvPurchaseProofStatus) {
    // Straight assignments in field order; no view is checked or changed here, because bind has
    // already ensured none is null.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.cardAfterSalesHistory = cardAfterSalesHistory;
    this.cardProductPhoto = cardProductPhoto;
    this.cardPurchaseProof = cardPurchaseProof;
    this.cbAgreement = cbAgreement;
    this.etEmail = etEmail;
    this.etIssueDescription = etIssueDescription;
    this.etProductModelOther = etProductModelOther;
    this.etSerialNumber = etSerialNumber;
    this.rowContactMethod = rowContactMethod;
    this.rowIssueType = rowIssueType;
    this.rowProductModel = rowProductModel;
    this.rowPurchaseChannel = rowPurchaseChannel;
    this.rowPurchaseDate = rowPurchaseDate;
    this.tvAfterSalesHistoryMeta = tvAfterSalesHistoryMeta;
    this.tvAfterSalesHistorySubtitle = tvAfterSalesHistorySubtitle;
    this.tvAfterSalesHistoryTitle = tvAfterSalesHistoryTitle;
    this.tvContactMethod = tvContactMethod;
    this.tvDescriptionCount = tvDescriptionCount;
    this.tvIssueType = tvIssueType;
    this.tvProductModel = tvProductModel;
    this.tvProductPhotoStatus = tvProductPhotoStatus;
    this.tvPurchaseChannel = tvPurchaseChannel;
    this.tvPurchaseDate = tvPurchaseDate;
    this.tvPurchaseProofStatus = tvPurchaseProofStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAfterSalesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without a parent's layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAfterSalesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the returned view is the layout root that bind expects.
    // The parent, if any, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_after_sales, parent, false);
    // parent is dereferenced when attachToParent is true, so callers must pass a real parent in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child view throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAfterSalesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's ID.
    int id;
    // Every break jumps to the code after this block with id naming the failed lookup. Reaching
    // the return requires all 26 lookups to succeed in order. Because checking stops at the first
    // miss, a layout missing both cbAgreement and tvPurchaseDate reports only cbAgreement; fixing
    // that one and retrying would then report tvPurchaseDate.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById returns null when no view beneath rootView carries this ID. A view of
      // the wrong type under the ID throws ClassCastException when assigned here, instead of being
      // reported as missing.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // The three card containers are expected as LinearLayout; a card built from a different view
      // class would fail the cast at assignment.
      id = R.id.cardAfterSalesHistory;
      LinearLayout cardAfterSalesHistory = ViewBindings.findChildViewById(rootView, id);
      if (cardAfterSalesHistory == null) {
        break missingId;
      }

      id = R.id.cardProductPhoto;
      LinearLayout cardProductPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardProductPhoto == null) {
        break missingId;
      }

      id = R.id.cardPurchaseProof;
      LinearLayout cardPurchaseProof = ViewBindings.findChildViewById(rootView, id);
      if (cardPurchaseProof == null) {
        break missingId;
      }

      id = R.id.cbAgreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etIssueDescription;
      EditText etIssueDescription = ViewBindings.findChildViewById(rootView, id);
      if (etIssueDescription == null) {
        break missingId;
      }

      id = R.id.etProductModelOther;
      EditText etProductModelOther = ViewBindings.findChildViewById(rootView, id);
      if (etProductModelOther == null) {
        break missingId;
      }

      id = R.id.etSerialNumber;
      EditText etSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumber == null) {
        break missingId;
      }

      // The five row containers follow the same rule; each must exist and be a LinearLayout.
      id = R.id.rowContactMethod;
      LinearLayout rowContactMethod = ViewBindings.findChildViewById(rootView, id);
      if (rowContactMethod == null) {
        break missingId;
      }

      id = R.id.rowIssueType;
      LinearLayout rowIssueType = ViewBindings.findChildViewById(rootView, id);
      if (rowIssueType == null) {
        break missingId;
      }

      id = R.id.rowProductModel;
      LinearLayout rowProductModel = ViewBindings.findChildViewById(rootView, id);
      if (rowProductModel == null) {
        break missingId;
      }

      id = R.id.rowPurchaseChannel;
      LinearLayout rowPurchaseChannel = ViewBindings.findChildViewById(rootView, id);
      if (rowPurchaseChannel == null) {
        break missingId;
      }

      id = R.id.rowPurchaseDate;
      LinearLayout rowPurchaseDate = ViewBindings.findChildViewById(rootView, id);
      if (rowPurchaseDate == null) {
        break missingId;
      }

      // The three history text views are looked up one after another, so the first of them missing
      // from the layout is the one reported.
      id = R.id.tvAfterSalesHistoryMeta;
      TextView tvAfterSalesHistoryMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSalesHistoryMeta == null) {
        break missingId;
      }

      id = R.id.tvAfterSalesHistorySubtitle;
      TextView tvAfterSalesHistorySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSalesHistorySubtitle == null) {
        break missingId;
      }

      id = R.id.tvAfterSalesHistoryTitle;
      TextView tvAfterSalesHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAfterSalesHistoryTitle == null) {
        break missingId;
      }

      id = R.id.tvContactMethod;
      TextView tvContactMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvContactMethod == null) {
        break missingId;
      }

      id = R.id.tvDescriptionCount;
      TextView tvDescriptionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionCount == null) {
        break missingId;
      }

      id = R.id.tvIssueType;
      TextView tvIssueType = ViewBindings.findChildViewById(rootView, id);
      if (tvIssueType == null) {
        break missingId;
      }

      id = R.id.tvProductModel;
      TextView tvProductModel = ViewBindings.findChildViewById(rootView, id);
      if (tvProductModel == null) {
        break missingId;
      }

      id = R.id.tvProductPhotoStatus;
      TextView tvProductPhotoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPhotoStatus == null) {
        break missingId;
      }

      id = R.id.tvPurchaseChannel;
      TextView tvPurchaseChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseChannel == null) {
        break missingId;
      }

      id = R.id.tvPurchaseDate;
      TextView tvPurchaseDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseDate == null) {
        break missingId;
      }

      // This is the last lookup; passing it means id is no longer needed.
      id = R.id.tvPurchaseProofStatus;
      TextView tvPurchaseProofStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseProofStatus == null) {
        break missingId;
      }

      // Casting rootView requires the bound view itself to be a ScrollView; otherwise
      // ClassCastException is thrown here, after all child lookups have passed.
      return new ActivityAfterSalesBinding((ScrollView) rootView, btnBack, btnSubmit,
          cardAfterSalesHistory, cardProductPhoto, cardPurchaseProof, cbAgreement, etEmail,
          etIssueDescription, etProductModelOther, etSerialNumber, rowContactMethod, rowIssueType,
          rowProductModel, rowPurchaseChannel, rowPurchaseDate, tvAfterSalesHistoryMeta,
          tvAfterSalesHistorySubtitle, tvAfterSalesHistoryTitle, tvContactMethod,
          tvDescriptionCount, tvIssueType, tvProductModel, tvProductPhotoStatus,
          tvPurchaseChannel, tvPurchaseDate, tvPurchaseProofStatus);
    }
    // getResourceName returns the package:type/entry form of the failed ID, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException carrying that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
