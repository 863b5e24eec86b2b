/*
 * Gives typed, non-null access to the root RelativeLayout and twelve child views of the
 * activity_setting layout. inflate builds the view tree and hands it to bind. bind looks up each
 * child by id in a fixed order and constructs the binding only once every lookup succeeds;
 * otherwise it throws with the resource name of the first missing id. Callers read the public
 * final fields directly, and nothing is looked up again after construction.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final TextView banquanTv;

  @NonNull
  public final AppCompatButton configBtn;

  @NonNull
  public final ImageView homeIv;

  @NonNull
  public final LinearLayout loginLl;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final EditText pwdEt;

  @NonNull
  public final Spinner spinnerRead;

  @NonNull
  public final Spinner spinnerRfid;

  @NonNull
  public final Spinner spinnerSensor;

  @NonNull
  public final AppCompatButton sumbitBtn;

  @NonNull
  public final LinearLayout sumbitLl;

  /**
   * Private so that instances come only from bind, which ensures every argument was found in the
   * tree.
   */
  private ActivitySettingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backIv,
      @NonNull TextView banquanTv, @NonNull AppCompatButton configBtn, @NonNull ImageView homeIv,
      @NonNull LinearLayout loginLl, @NonNull EditText nameEt, @NonNull EditText pwdEt,
      @NonNull Spinner spinnerRead, @NonNull Spinner spinnerRfid, @NonNull Spinner spinnerSensor,
      @NonNull AppCompatButton sumbitBtn, @NonNull LinearLayout sumbitLl) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.banquanTv = banquanTv;
    this.configBtn = configBtn;
    this.homeIv = homeIv;
    this.loginLl = loginLl;
    this.nameEt = nameEt;
    this.pwdEt = pwdEt;
    this.spinnerRead = spinnerRead;
    this.spinnerRfid = spinnerRfid;
    this.spinnerSensor = spinnerSensor;
    this.sumbitBtn = sumbitBtn;
    this.sumbitLl = sumbitLl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: the root gets no parent-derived layout parameters
    // and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater regardless of attachToParent, so parent, if given, only
    // supplies layout parameters and attaching happens through addView below. With attachToParent
    // true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // holding exactly the first id that was not found. The return statement is reached only when
    // all twelve lookups succeed.
    missingId: {
      id = R.id.back_iv;
      // findChildViewById searches the descendants of rootView and yields null when the id is
      // absent, which here means the layout and this class disagree.
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.banquan_tv;
      TextView banquanTv = ViewBindings.findChildViewById(rootView, id);
      if (banquanTv == null) {
        break missingId;
      }

      id = R.id.config_btn;
      AppCompatButton configBtn = ViewBindings.findChildViewById(rootView, id);
      if (configBtn == null) {
        break missingId;
      }

      id = R.id.home_iv;
      ImageView homeIv = ViewBindings.findChildViewById(rootView, id);
      if (homeIv == null) {
        break missingId;
      }

      id = R.id.login_ll;
      LinearLayout loginLl = ViewBindings.findChildViewById(rootView, id);
      if (loginLl == null) {
        break missingId;
      }

      id = R.id.name_et;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.pwd_et;
      EditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.spinner_read;
      Spinner spinnerRead = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRead == null) {
        break missingId;
      }

      id = R.id.spinner_rfid;
      Spinner spinnerRfid = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRfid == null) {
        break missingId;
      }

      id = R.id.spinner_sensor;
      Spinner spinnerSensor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSensor == null) {
        break missingId;
      }

      id = R.id.sumbit_btn;
      AppCompatButton sumbitBtn = ViewBindings.findChildViewById(rootView, id);
      if (sumbitBtn == null) {
        break missingId;
      }

      id = R.id.sumbit_ll;
      LinearLayout sumbitLl = ViewBindings.findChildViewById(rootView, id);
      if (sumbitLl == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // fails here with ClassCastException.
      return new ActivitySettingBinding((RelativeLayout) rootView, backIv, banquanTv, configBtn,
          homeIv, loginLl, nameEt, pwdEt, spinnerRead, spinnerRfid, spinnerSensor, sumbitBtn,
          sumbitLl);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the exception message. An id with no resource behind it makes this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
