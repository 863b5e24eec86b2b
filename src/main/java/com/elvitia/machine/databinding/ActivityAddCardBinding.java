/*
 * Connects the activity_add_card layout to typed fields, one per view the screen uses. A caller
 * either calls inflate, which inflates the layout, optionally adds it to a parent and then calls
 * bind, or calls bind directly on a view it already has. bind looks up each required child by id
 * in a fixed order and only builds an instance when all of them are found, so an instance never
 * holds a null field. If any view is absent it throws a NullPointerException that names the first
 * missing id.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;
import com.example.datalibrary.view.CircleImageView;

public final class ActivityAddCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so the layout's
   * top-level element must be a LinearLayout or a ClassCastException is thrown once all child
   * lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText accountEt;

  @NonNull
  public final LinearLayout accountLl;

  @NonNull
  public final EditText addressEt;

  @NonNull
  public final LinearLayout addressLl;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final TextView banquanTv;

  @NonNull
  public final LinearLayout commpayLl;

  @NonNull
  public final TextView countdownTimeTv;

  @NonNull
  public final TextView faceHintTv1;

  @NonNull
  public final TextView faceHintTv2;

  @NonNull
  public final TextView faceHintTv3;

  /**
   * Typed as CircleImageView, so the layout's face_iv element must be that class or a subclass, or
   * the typed assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final CircleImageView faceIv;

  @NonNull
  public final LinearLayout faceLl;

  @NonNull
  public final LinearLayout icCardLl;

  @NonNull
  public final TextView icCardTv;

  @NonNull
  public final LinearLayout idCardLl;

  @NonNull
  public final TextView idCardTv;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final LinearLayout nameLl;

  @NonNull
  public final LinearLayout orCordLl;

  @NonNull
  public final TextView orCordTv;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final EditText pwdEt;

  @NonNull
  public final LinearLayout pwdLl;

  @NonNull
  public final AppCompatButton registerBtn;

  @NonNull
  public final LinearLayout sexLl;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final Spinner spinnerCommpay;

  /**
   * Private, so instances come only from bind, either directly or by way of inflate; the arguments
   * arrive in the same order as the fields are declared.
   */
  private ActivityAddCardBinding(@NonNull LinearLayout rootView, @NonNull EditText accountEt,
      @NonNull LinearLayout accountLl, @NonNull EditText addressEt, @NonNull LinearLayout addressLl,
      @NonNull ImageView backIv, @NonNull TextView banquanTv, @NonNull LinearLayout commpayLl,
      @NonNull TextView countdownTimeTv, @NonNull TextView faceHintTv1,
      @NonNull TextView faceHintTv2, @NonNull TextView faceHintTv3, @NonNull CircleImageView faceIv,
      @NonNull LinearLayout faceLl, @NonNull LinearLayout icCardLl, @NonNull TextView icCardTv,
      @NonNull LinearLayout idCardLl, @NonNull TextView idCardTv, @NonNull EditText nameEt,
      @NonNull LinearLayout nameLl, @NonNull LinearLayout orCordLl, @NonNull TextView orCordTv,
      @NonNull EditText phoneEt, @NonNull EditText pwdEt, @NonNull LinearLayout pwdLl,
      @NonNull AppCompatButton registerBtn, @NonNull LinearLayout sexLl, @NonNull Spinner spinner,
      @NonNull Spinner spinnerCommpay) {
    this.rootView = rootView;
    this.accountEt = accountEt;
    this.accountLl = accountLl;
    this.addressEt = addressEt;
    this.addressLl = addressLl;
    this.backIv = backIv;
    this.banquanTv = banquanTv;
    this.commpayLl = commpayLl;
    this.countdownTimeTv = countdownTimeTv;
    this.faceHintTv1 = faceHintTv1;
    this.faceHintTv2 = faceHintTv2;
    this.faceHintTv3 = faceHintTv3;
    this.faceIv = faceIv;
    this.faceLl = faceLl;
    this.icCardLl = icCardLl;
    this.icCardTv = icCardTv;
    this.idCardLl = idCardLl;
    this.idCardTv = idCardTv;
    this.nameEt = nameEt;
    this.nameLl = nameLl;
    this.orCordLl = orCordLl;
    this.orCordTv = orCordTv;
    this.phoneEt = phoneEt;
    this.pwdEt = pwdEt;
    this.pwdLl = pwdLl;
    this.registerBtn = registerBtn;
    this.sexLl = sexLl;
    this.spinner = spinner;
    this.spinnerCommpay = spinnerCommpay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is inflated without layout parameters from any
    // parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses false for attach and the view is added by hand afterward, so
    // attachToParent set to true requires a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.activity_add_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so the lookups search the same inflated root whether or not
    // it was attached.
    return bind(root);
  }

  /**
   * Searches rootView for every required child, stopping at the first id that yields null and
   * otherwise returning a fully populated binding.
   */
  @NonNull
  public static ActivityAddCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned just before each lookup, so on break it still holds the id that failed; for
    // example, if account_et is found but account_ll is not, id equals R.id.account_ll when
    // control reaches the error below.
    missingId: {
      id = R.id.account_et;
      EditText accountEt = ViewBindings.findChildViewById(rootView, id);
      if (accountEt == null) {
        break missingId;
      }

      id = R.id.account_ll;
      LinearLayout accountLl = ViewBindings.findChildViewById(rootView, id);
      if (accountLl == null) {
        break missingId;
      }

      id = R.id.address_et;
      EditText addressEt = ViewBindings.findChildViewById(rootView, id);
      if (addressEt == null) {
        break missingId;
      }

      id = R.id.address_ll;
      LinearLayout addressLl = ViewBindings.findChildViewById(rootView, id);
      if (addressLl == null) {
        break missingId;
      }

      id = R.id.back_iv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.banquan_tv;
      TextView banquanTv = ViewBindings.findChildViewById(rootView, id);
      if (banquanTv == null) {
        break missingId;
      }

      id = R.id.commpay_ll;
      LinearLayout commpayLl = ViewBindings.findChildViewById(rootView, id);
      if (commpayLl == null) {
        break missingId;
      }

      id = R.id.countdown_time_tv;
      TextView countdownTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (countdownTimeTv == null) {
        break missingId;
      }

      id = R.id.face_hint_tv1;
      TextView faceHintTv1 = ViewBindings.findChildViewById(rootView, id);
      if (faceHintTv1 == null) {
        break missingId;
      }

      id = R.id.face_hint_tv2;
      TextView faceHintTv2 = ViewBindings.findChildViewById(rootView, id);
      if (faceHintTv2 == null) {
        break missingId;
      }

      id = R.id.face_hint_tv3;
      TextView faceHintTv3 = ViewBindings.findChildViewById(rootView, id);
      if (faceHintTv3 == null) {
        break missingId;
      }

      id = R.id.face_iv;
      CircleImageView faceIv = ViewBindings.findChildViewById(rootView, id);
      if (faceIv == null) {
        break missingId;
      }

      id = R.id.face_ll;
      LinearLayout faceLl = ViewBindings.findChildViewById(rootView, id);
      if (faceLl == null) {
        break missingId;
      }

      id = R.id.ic_card_ll;
      LinearLayout icCardLl = ViewBindings.findChildViewById(rootView, id);
      if (icCardLl == null) {
        break missingId;
      }

      id = R.id.ic_card_tv;
      TextView icCardTv = ViewBindings.findChildViewById(rootView, id);
      if (icCardTv == null) {
        break missingId;
      }

      id = R.id.id_card_ll;
      LinearLayout idCardLl = ViewBindings.findChildViewById(rootView, id);
      if (idCardLl == null) {
        break missingId;
      }

      id = R.id.id_card_tv;
      TextView idCardTv = ViewBindings.findChildViewById(rootView, id);
      if (idCardTv == null) {
        break missingId;
      }

      id = R.id.name_et;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.name_ll;
      LinearLayout nameLl = ViewBindings.findChildViewById(rootView, id);
      if (nameLl == null) {
        break missingId;
      }

      id = R.id.or_cord_ll;
      LinearLayout orCordLl = ViewBindings.findChildViewById(rootView, id);
      if (orCordLl == null) {
        break missingId;
      }

      id = R.id.or_cord_tv;
      TextView orCordTv = ViewBindings.findChildViewById(rootView, id);
      if (orCordTv == null) {
        break missingId;
      }

      id = R.id.phone_et;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.pwd_et;
      EditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.pwd_ll;
      LinearLayout pwdLl = ViewBindings.findChildViewById(rootView, id);
      if (pwdLl == null) {
        break missingId;
      }

      id = R.id.register_btn;
      AppCompatButton registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.sex_ll;
      LinearLayout sexLl = ViewBindings.findChildViewById(rootView, id);
      if (sexLl == null) {
        break missingId;
      }

      // The order of lookups decides what is reported: if both spinner and spinner_commpay are
      // missing, only spinner is named, because the block exits at the first null.
      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_commpay;
      Spinner spinnerCommpay = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCommpay == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the root of activity_add_card
      // is a LinearLayout.
      return new ActivityAddCardBinding((LinearLayout) rootView, accountEt, accountLl, addressEt,
          addressLl, backIv, banquanTv, commpayLl, countdownTimeTv, faceHintTv1, faceHintTv2,
          faceHintTv3, faceIv, faceLl, icCardLl, icCardTv, idCardLl, idCardTv, nameEt, nameLl,
          orCordLl, orCordTv, phoneEt, pwdEt, pwdLl, registerBtn, sexLl, spinner, spinnerCommpay);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the missing view in readable form rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning a partial binding is what lets callers use every field
    // without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
