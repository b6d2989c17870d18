/*
 * Holds typed references to the edit profile screen under a ScrollView root. These are six avatar
 * option texts, six FrameLayout wrappers with matching numbers, two edit fields, a preview text, a
 * back image and a save button. inflate builds the layout and passes its root to bind. bind
 * resolves all seventeen children by id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find, so a returned instance has no null field.
 */
package com.example.a5s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.a5s.R;

/**
 * Every field is final and assigned once in the private constructor, which only bind calls.
 */
public final class ActivityEditProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * avatarOption0 through avatarOption5 are separate fields rather than an array, so code that
   * treats them by index has to map the index to a field itself.
   */
  @NonNull
  public final TextView avatarOption0;

  @NonNull
  public final TextView avatarOption1;

  @NonNull
  public final TextView avatarOption2;

  @NonNull
  public final TextView avatarOption3;

  @NonNull
  public final TextView avatarOption4;

  @NonNull
  public final TextView avatarOption5;

  /**
   * Each avatarOptionWrapN shares its digit with avatarOptionN, but the binding does not link the
   * two; it finds each one separately by its own id.
   */
  @NonNull
  public final FrameLayout avatarOptionWrap0;

  @NonNull
  public final FrameLayout avatarOptionWrap1;

  @NonNull
  public final FrameLayout avatarOptionWrap2;

  @NonNull
  public final FrameLayout avatarOptionWrap3;

  @NonNull
  public final FrameLayout avatarOptionWrap4;

  @NonNull
  public final FrameLayout avatarOptionWrap5;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSave;

  /**
   * EditText fields; this class reads no text from them and adds no input limits.
   */
  @NonNull
  public final EditText etAvatarLetter;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final TextView tvAvatarPreview;

  /**
   * Receives the options and wrappers as six plus six parameters in ascending order. bind must
   * pass them in that exact order, because parameters of the same type would swap without a
   * compile error.
   */
  private ActivityEditProfileBinding(@NonNull ScrollView rootView, @NonNull TextView avatarOption0,
      @NonNull TextView avatarOption1, @NonNull TextView avatarOption2,
      @NonNull TextView avatarOption3, @NonNull TextView avatarOption4,
      @NonNull TextView avatarOption5, @NonNull FrameLayout avatarOptionWrap0,
      @NonNull FrameLayout avatarOptionWrap1, @NonNull FrameLayout avatarOptionWrap2,
      @NonNull FrameLayout avatarOptionWrap3, @NonNull FrameLayout avatarOptionWrap4,
      @NonNull FrameLayout avatarOptionWrap5, @NonNull ImageView btnBack, @NonNull Button btnSave,
      @NonNull EditText etAvatarLetter, @NonNull EditText etNickname,
      @NonNull TextView tvAvatarPreview) {
    this.rootView = rootView;
    this.avatarOption0 = avatarOption0;
    this.avatarOption1 = avatarOption1;
    this.avatarOption2 = avatarOption2;
    this.avatarOption3 = avatarOption3;
    this.avatarOption4 = avatarOption4;
    this.avatarOption5 = avatarOption5;
    this.avatarOptionWrap0 = avatarOptionWrap0;
    this.avatarOptionWrap1 = avatarOptionWrap1;
    this.avatarOptionWrap2 = avatarOptionWrap2;
    this.avatarOptionWrap3 = avatarOptionWrap3;
    this.avatarOptionWrap4 = avatarOptionWrap4;
    this.avatarOptionWrap5 = avatarOptionWrap5;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.etAvatarLetter = etAvatarLetter;
    this.etNickname = etNickname;
    this.tvAvatarPreview = tvAvatarPreview;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflated ScrollView itself reaches bind. Attaching afterwards
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id on the missing view. All six
    // option texts are checked before any wrapper.
    missingId: {
      id = R.id.avatarOption0;
      TextView avatarOption0 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption0 == null) {
        break missingId;
      }

      id = R.id.avatarOption1;
      TextView avatarOption1 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption1 == null) {
        break missingId;
      }

      id = R.id.avatarOption2;
      TextView avatarOption2 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption2 == null) {
        break missingId;
      }

      id = R.id.avatarOption3;
      TextView avatarOption3 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption3 == null) {
        break missingId;
      }

      id = R.id.avatarOption4;
      TextView avatarOption4 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption4 == null) {
        break missingId;
      }

      id = R.id.avatarOption5;
      TextView avatarOption5 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOption5 == null) {
        break missingId;
      }

      // The wrappers are checked only after all six option texts were found. A missing
      // avatarOptionWrap0 is therefore reported only when avatarOption0 through avatarOption5 all
      // exist.
      id = R.id.avatarOptionWrap0;
      FrameLayout avatarOptionWrap0 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap0 == null) {
        break missingId;
      }

      id = R.id.avatarOptionWrap1;
      FrameLayout avatarOptionWrap1 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap1 == null) {
        break missingId;
      }

      id = R.id.avatarOptionWrap2;
      FrameLayout avatarOptionWrap2 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap2 == null) {
        break missingId;
      }

      id = R.id.avatarOptionWrap3;
      FrameLayout avatarOptionWrap3 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap3 == null) {
        break missingId;
      }

      id = R.id.avatarOptionWrap4;
      FrameLayout avatarOptionWrap4 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap4 == null) {
        break missingId;
      }

      id = R.id.avatarOptionWrap5;
      FrameLayout avatarOptionWrap5 = ViewBindings.findChildViewById(rootView, id);
      if (avatarOptionWrap5 == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etAvatarLetter;
      EditText etAvatarLetter = ViewBindings.findChildViewById(rootView, id);
      if (etAvatarLetter == null) {
        break missingId;
      }

      id = R.id.etNickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.tvAvatarPreview;
      TextView tvAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatarPreview == null) {
        break missingId;
      }

      // The cast requires a ScrollView root. The argument order mirrors the constructor, with
      // options 0 to 5 followed by wrappers 0 to 5.
      return new ActivityEditProfileBinding((ScrollView) rootView, avatarOption0, avatarOption1,
          avatarOption2, avatarOption3, avatarOption4, avatarOption5, avatarOptionWrap0,
          avatarOptionWrap1, avatarOptionWrap2, avatarOptionWrap3, avatarOptionWrap4,
          avatarOptionWrap5, btnBack, btnSave, etAvatarLetter, etNickname, tvAvatarPreview);
    }
    // Only the first missing id is named. For example, if both etNickname and tvAvatarPreview are
    // absent, the message ends with com.example.a5s:id/etNickname.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
