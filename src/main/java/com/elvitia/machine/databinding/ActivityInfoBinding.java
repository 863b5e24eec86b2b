package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

/**
 * A view binding for the {@link R.layout#activity_info}
 * to directly access the {@link View} objects inside.
 */
public final class ActivityInfoBinding implements ViewBinding {
  /**
   * The {@link ConstraintLayout} root view, inflate it to use.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view object corresponding to the {@code address_tv} identifier.
   *
   * @see R.id#address_tv
   */
  @NonNull
  public final TextView addressTv;

  /**
   * The view object corresponding to the {@code back_iv} identifier.
   *
   * @see R.id#back_iv
   */
  @NonNull
  public final ImageView backIv;

  /**
   * The view object corresponding to the {@code balance_tv} identifier.
   *
   * @see R.id#balance_tv
   */
  @NonNull
  public final TextView balanceTv;

  /**
   * The view object corresponding to the {@code banquan_tv} identifier.
   *
   * @see R.id#banquan_tv
   */
  @NonNull
  public final TextView banquanTv;

  /**
   * The view object corresponding to the {@code countdown_time_tv} identifier.
   *
   * @see R.id#countdown_time_tv
   */
  @NonNull
  public final TextView countdownTimeTv;

  /**
   * The view object corresponding to the {@code linearLayout} identifier.
   *
   * @see R.id#linearLayout
   */
  @NonNull
  public final LinearLayout linearLayout;

  /**
   * The view object corresponding to the {@code modify_tv} identifier.
   *
   * @see R.id#modify_tv
   */
  @NonNull
  public final TextView modifyTv;

  /**
   * The view object corresponding to the {@code number_tv} identifier.
   *
   * @see R.id#number_tv
   */
  @NonNull
  public final TextView numberTv;

  /**
   * The view object corresponding to the {@code password_new_ll} identifier.
   *
   * @see R.id#password_new_ll
   */
  @NonNull
  public final LinearLayout passwordNewLl;

  /**
   * The view object corresponding to the {@code password_old_ll} identifier.
   *
   * @see R.id#password_old_ll
   */
  @NonNull
  public final LinearLayout passwordOldLl;

  /**
   * The view object corresponding to the {@code phone_tv1} identifier.
   *
   * @see R.id#phone_tv1
   */
  @NonNull
  public final TextView phoneTv1;

  /**
   * The view object corresponding to the {@code phone_tv2} identifier.
   *
   * @see R.id#phone_tv2
   */
  @NonNull
  public final TextView phoneTv2;

  /**
   * The view object corresponding to the {@code recyclerview} identifier.
   *
   * @see R.id#recyclerview
   */
  @NonNull
  public final RecyclerView recyclerview;

  /**
   * The view object corresponding to the {@code sex_tv} identifier.
   *
   * @see R.id#sex_tv
   */
  @NonNull
  public final TextView sexTv;

  /**
   * The view object corresponding to the {@code user_name_tv} identifier.
   *
   * @see R.id#user_name_tv
   */
  @NonNull
  public final TextView userNameTv;

  /**
   * Only bind calls this, after every lookup has succeeded, so every field is non-null. Nine
   * parameters are TextView, so a reordering here or in the call in bind compiles and binds the
   * wrong view. Keep both orders identical.
   */
  private ActivityInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addressTv,
      @NonNull ImageView backIv, @NonNull TextView balanceTv, @NonNull TextView banquanTv,
      @NonNull TextView countdownTimeTv, @NonNull LinearLayout linearLayout,
      @NonNull TextView modifyTv, @NonNull TextView numberTv, @NonNull LinearLayout passwordNewLl,
      @NonNull LinearLayout passwordOldLl, @NonNull TextView phoneTv1, @NonNull TextView phoneTv2,
      @NonNull RecyclerView recyclerview, @NonNull TextView sexTv, @NonNull TextView userNameTv) {
    this.rootView = rootView;
    this.addressTv = addressTv;
    this.backIv = backIv;
    this.balanceTv = balanceTv;
    this.banquanTv = banquanTv;
    this.countdownTimeTv = countdownTimeTv;
    this.linearLayout = linearLayout;
    this.modifyTv = modifyTv;
    this.numberTv = numberTv;
    this.passwordNewLl = passwordNewLl;
    this.passwordOldLl = passwordOldLl;
    this.phoneTv1 = phoneTv1;
    this.phoneTv2 = phoneTv2;
    this.recyclerview = recyclerview;
    this.sexTv = sexTv;
    this.userNameTv = userNameTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root typed as ConstraintLayout rather than plain View.
    return rootView;
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root element's layout_ attributes are ignored until the caller
    // places the root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is the layout root that bind expects.
    // Passing parent still gives the root matching LayoutParams.
    View root = inflater.inflate(R.layout.activity_info, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // id is updated before every lookup, so after a break it names the view that was not found.
    // Only the first missing view in this order is reported.
    missingId: {
      id = R.id.address_tv;
      // Only descendants of rootView are searched, and a wrong view type under this ID throws
      // ClassCastException on assignment.
      TextView addressTv = ViewBindings.findChildViewById(rootView, id);
      if (addressTv == null) {
        break missingId;
      }

      id = R.id.back_iv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.balance_tv;
      TextView balanceTv = ViewBindings.findChildViewById(rootView, id);
      if (balanceTv == null) {
        break missingId;
      }

      id = R.id.banquan_tv;
      TextView banquanTv = ViewBindings.findChildViewById(rootView, id);
      if (banquanTv == null) {
        break missingId;
      }

      id = R.id.countdown_time_tv;
      TextView countdownTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (countdownTimeTv == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.modify_tv;
      TextView modifyTv = ViewBindings.findChildViewById(rootView, id);
      if (modifyTv == null) {
        break missingId;
      }

      id = R.id.number_tv;
      TextView numberTv = ViewBindings.findChildViewById(rootView, id);
      if (numberTv == null) {
        break missingId;
      }

      id = R.id.password_new_ll;
      LinearLayout passwordNewLl = ViewBindings.findChildViewById(rootView, id);
      if (passwordNewLl == null) {
        break missingId;
      }

      id = R.id.password_old_ll;
      LinearLayout passwordOldLl = ViewBindings.findChildViewById(rootView, id);
      if (passwordOldLl == null) {
        break missingId;
      }

      id = R.id.phone_tv1;
      TextView phoneTv1 = ViewBindings.findChildViewById(rootView, id);
      if (phoneTv1 == null) {
        break missingId;
      }

      id = R.id.phone_tv2;
      TextView phoneTv2 = ViewBindings.findChildViewById(rootView, id);
      if (phoneTv2 == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.sex_tv;
      TextView sexTv = ViewBindings.findChildViewById(rootView, id);
      if (sexTv == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ActivityInfoBinding((ConstraintLayout) rootView, addressTv, backIv, balanceTv,
          banquanTv, countdownTimeTv, linearLayout, modifyTv, numberTv, passwordNewLl,
          passwordOldLl, phoneTv1, phoneTv2, recyclerview, sexTv, userNameTv);
    }
    // Reached only via a break. The name has the "package:id/entry" form, for example ending in
    // ":id/address_tv" when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding keeps every public field non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
