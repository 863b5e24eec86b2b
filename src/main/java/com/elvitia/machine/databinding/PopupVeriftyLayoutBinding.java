/*
 * Holds typed references to the views of the popup_verifty_layout resource, whose root must be a
 * LinearLayout. Callers either inflate the layout through one of the two inflate overloads or pass
 * an already inflated root to bind. Both inflate routes end in bind, which finds every required
 * child by ID before the private constructor builds the instance. All fields are final and set
 * once, so a binding always points at the single view tree it was bound to.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;
import com.example.datalibrary.gl.view.GlMantleSurfacView;
import com.example.datalibrary.view.FaceRoundProView;

public final class PopupVeriftyLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as LinearLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GlMantleSurfacView cameraTextureview;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final EditText inputCodeEt;

  @NonNull
  public final TextView popVeriftyHint1;

  @NonNull
  public final TextView popVeriftyHint2;

  @NonNull
  public final TextView popVeriftyHint3;

  @NonNull
  public final TextView popVeriftyHint4;

  @NonNull
  public final ImageView popVeriftyIv;

  @NonNull
  public final LinearLayout popVeriftyLl;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RelativeLayout relativePreview;

  @NonNull
  public final FaceRoundProView roundView;

  private PopupVeriftyLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull GlMantleSurfacView cameraTextureview, @NonNull ImageView closeIv,
      @NonNull EditText inputCodeEt, @NonNull TextView popVeriftyHint1,
      @NonNull TextView popVeriftyHint2, @NonNull TextView popVeriftyHint3,
      @NonNull TextView popVeriftyHint4, @NonNull ImageView popVeriftyIv,
      @NonNull LinearLayout popVeriftyLl, @NonNull ProgressBar progressbar,
      @NonNull RelativeLayout relativePreview, @NonNull FaceRoundProView roundView) {
    this.rootView = rootView;
    this.cameraTextureview = cameraTextureview;
    this.closeIv = closeIv;
    this.inputCodeEt = inputCodeEt;
    this.popVeriftyHint1 = popVeriftyHint1;
    this.popVeriftyHint2 = popVeriftyHint2;
    this.popVeriftyHint3 = popVeriftyHint3;
    this.popVeriftyHint4 = popVeriftyHint4;
    this.popVeriftyIv = popVeriftyIv;
    this.popVeriftyLl = popVeriftyLl;
    this.progressbar = progressbar;
    this.relativePreview = relativePreview;
    this.roundView = roundView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupVeriftyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's own layout_ attributes get no parent to produce
    // layout params, so the caller must set params when adding the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupVeriftyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand, so parent still supplies
    // layout params while bind runs on a fully inflated tree; attachToParent true needs a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.popup_verifty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a missing view fails the same way whether the layout was
    // inflated or passed in.
    return bind(root);
  }

  @NonNull
  public static PopupVeriftyLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block on the first missing view so its ID can be reported.
    int id;
    // On success the return inside the block leaves the method; a break lands after the block with
    // id holding the ID just tried. Lookups run in field order, so if both close_iv and round_view
    // were absent, the error names close_iv.
    missingId: {
      id = R.id.camera_textureview;
      GlMantleSurfacView cameraTextureview = ViewBindings.findChildViewById(rootView, id);
      if (cameraTextureview == null) {
        break missingId;
      }

      id = R.id.close_iv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.input_code_et;
      EditText inputCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (inputCodeEt == null) {
        break missingId;
      }

      id = R.id.pop_verifty_hint1;
      TextView popVeriftyHint1 = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyHint1 == null) {
        break missingId;
      }

      id = R.id.pop_verifty_hint2;
      TextView popVeriftyHint2 = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyHint2 == null) {
        break missingId;
      }

      id = R.id.pop_verifty_hint3;
      TextView popVeriftyHint3 = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyHint3 == null) {
        break missingId;
      }

      id = R.id.pop_verifty_hint4;
      TextView popVeriftyHint4 = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyHint4 == null) {
        break missingId;
      }

      id = R.id.pop_verifty_iv;
      ImageView popVeriftyIv = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyIv == null) {
        break missingId;
      }

      id = R.id.pop_verifty_ll;
      LinearLayout popVeriftyLl = ViewBindings.findChildViewById(rootView, id);
      if (popVeriftyLl == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.relative_preview;
      RelativeLayout relativePreview = ViewBindings.findChildViewById(rootView, id);
      if (relativePreview == null) {
        break missingId;
      }

      id = R.id.round_view;
      FaceRoundProView roundView = ViewBindings.findChildViewById(rootView, id);
      if (roundView == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws
      // ClassCastException rather than the missing-view error below.
      return new PopupVeriftyLayoutBinding((LinearLayout) rootView, cameraTextureview, closeIv,
          inputCodeEt, popVeriftyHint1, popVeriftyHint2, popVeriftyHint3, popVeriftyHint4,
          popVeriftyIv, popVeriftyLl, progressbar, relativePreview, roundView);
    }
    // getResourceName returns the full "package:id/entry" form, so the message names the exact ID,
    // such as one ending in id/input_code_et.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
