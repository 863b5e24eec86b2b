package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;
import com.elvitia.machine.view.ProgressView;

/**
 * A view binding for the {@link R.layout#activity_book}
 * to directly access the {@link View} objects inside.
 */
public final class ActivityBookBinding implements ViewBinding {
  /**
   * The {@link LinearLayout} root view, inflate it to use.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view object corresponding to the {@code ProgressView} identifier.
   *
   * @see R.id#ProgressView
   */
  @NonNull
  public final ProgressView ProgressView;

  /**
   * The view object corresponding to the {@code back_iv} identifier.
   *
   * @see R.id#back_iv
   */
  @NonNull
  public final ImageView backIv;

  /**
   * The view object corresponding to the {@code banquan_tv} identifier.
   *
   * @see R.id#banquan_tv
   */
  @NonNull
  public final TextView banquanTv;

  /**
   * The view object corresponding to the {@code book_success_tv} identifier.
   *
   * @see R.id#book_success_tv
   */
  @NonNull
  public final TextView bookSuccessTv;

  /**
   * The view object corresponding to the {@code btn1} identifier.
   *
   * @see R.id#btn1
   */
  @NonNull
  public final AppCompatButton btn1;

  /**
   * The view object corresponding to the {@code btn2} identifier.
   *
   * @see R.id#btn2
   */
  @NonNull
  public final AppCompatButton btn2;

  /**
   * The view object corresponding to the {@code countdown_time_tv} identifier.
   *
   * @see R.id#countdown_time_tv
   */
  @NonNull
  public final TextView countdownTimeTv;

  /**
   * The view object corresponding to the {@code hint11_tv} identifier.
   *
   * @see R.id#hint11_tv
   */
  @NonNull
  public final TextView hint11Tv;

  /**
   * The view object corresponding to the {@code hint12_tv} identifier.
   *
   * @see R.id#hint12_tv
   */
  @NonNull
  public final TextView hint12Tv;

  /**
   * The view object corresponding to the {@code ll} identifier.
   *
   * @see R.id#ll
   */
  @NonNull
  public final LinearLayout ll;

  /**
   * The view object corresponding to the {@code poet_card_number_tv} identifier.
   *
   * @see R.id#poet_card_number_tv
   */
  @NonNull
  public final TextView poetCardNumberTv;

  /**
   * The view object corresponding to the {@code recyclerview} identifier.
   *
   * @see R.id#recyclerview
   */
  @NonNull
  public final RecyclerView recyclerview;

  /**
   * The view object corresponding to the {@code remaining_ll} identifier.
   *
   * @see R.id#remaining_ll
   */
  @NonNull
  public final LinearLayout remainingLl;

  /**
   * The view object corresponding to the {@code remaining_tv} identifier.
   *
   * @see R.id#remaining_tv
   */
  @NonNull
  public final TextView remainingTv;

  /**
   * The view object corresponding to the {@code scan_tv} identifier.
   *
   * @see R.id#scan_tv
   */
  @NonNull
  public final TextView scanTv;

  /**
   * The view object corresponding to the {@code tip1_tv} identifier.
   *
   * @see R.id#tip1_tv
   */
  @NonNull
  public final TextView tip1Tv;

  /**
   * The view object corresponding to the {@code tip3_ll} identifier.
   *
   * @see R.id#tip3_ll
   */
  @NonNull
  public final LinearLayout tip3Ll;

  /**
   * The view object corresponding to the {@code tip3_tv} identifier.
   *
   * @see R.id#tip3_tv
   */
  @NonNull
  public final TextView tip3Tv;

  /**
   * The view object corresponding to the {@code tip4_tv} identifier.
   *
   * @see R.id#tip4_tv
   */
  @NonNull
  public final TextView tip4Tv;

  /**
   * The view object corresponding to the {@code tip5_tv} identifier.
   *
   * @see R.id#tip5_tv
   */
  @NonNull
  public final TextView tip5Tv;

  /**
   * The view object corresponding to the {@code unit_tv} identifier.
   *
   * @see R.id#unit_tv
   */
  @NonNull
  public final TextView unitTv;

  /**
   * The view object corresponding to the {@code user_name_tv} identifier.
   *
   * @see R.id#user_name_tv
   */
  @NonNull
  public final TextView userNameTv;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null.
   * Most parameters are TextView, so swapping two here or in the call in bind still compiles and
   * wires the wrong view. Keep both lists in the same order.
   */
  private ActivityBookBinding(@NonNull LinearLayout rootView, @NonNull ProgressView ProgressView,
      @NonNull ImageView backIv, @NonNull TextView banquanTv, @NonNull TextView bookSuccessTv,
      @NonNull AppCompatButton btn1, @NonNull AppCompatButton btn2,
      @NonNull TextView countdownTimeTv, @NonNull TextView hint11Tv, @NonNull TextView hint12Tv,
      @NonNull LinearLayout ll, @NonNull TextView poetCardNumberTv, @NonNull RecyclerView recyclerview,
      @NonNull LinearLayout remainingLl, @NonNull TextView remainingTv, @NonNull TextView scanTv,
      @NonNull TextView tip1Tv, @NonNull LinearLayout tip3Ll, @NonNull TextView tip3Tv,
      @NonNull TextView tip4Tv, @NonNull TextView tip5Tv, @NonNull TextView unitTv,
      @NonNull TextView userNameTv) {
    this.rootView = rootView;
    // This field has the same simple name as its type. In expressions the bare name ProgressView
    // means this field, or the local in bind, rather than the class.
    this.ProgressView = ProgressView;
    this.backIv = backIv;
    this.banquanTv = banquanTv;
    this.bookSuccessTv = bookSuccessTv;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.countdownTimeTv = countdownTimeTv;
    this.hint11Tv = hint11Tv;
    this.hint12Tv = hint12Tv;
    this.ll = ll;
    this.poetCardNumberTv = poetCardNumberTv;
    this.recyclerview = recyclerview;
    this.remainingLl = remainingLl;
    this.remainingTv = remainingTv;
    this.scanTv = scanTv;
    this.tip1Tv = tip1Tv;
    this.tip3Ll = tip3Ll;
    this.tip3Tv = tip3Tv;
    this.tip4Tv = tip4Tv;
    this.tip5Tv = tip5Tv;
    this.unitTv = unitTv;
    this.userNameTv = userNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root as its concrete LinearLayout type, narrower than the View the interface
    // declares.
    return rootView;
  }

  @NonNull
  public static ActivityBookBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from, so the root element's
    // layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply the LayoutParams without adding the
    // view. Any attaching is done on the next line, so bind always receives the layout's own root
    // rather than parent.
    View root = inflater.inflate(R.layout.activity_book, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // id is assigned before each lookup, so a break leaves it holding the ID that was not found.
    // The lookups run in this fixed order, so when several views are missing only the first one in
    // the list is reported.
    missingId: {
      id = R.id.ProgressView;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when rootView is not a ViewGroup. Its generic result is cast to the declared type on
      // assignment, so a view of another type under this ID throws ClassCastException here.
      ProgressView ProgressView = ViewBindings.findChildViewById(rootView, id);
      if (ProgressView == null) {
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

      id = R.id.book_success_tv;
      TextView bookSuccessTv = ViewBindings.findChildViewById(rootView, id);
      if (bookSuccessTv == null) {
        break missingId;
      }

      id = R.id.btn1;
      AppCompatButton btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      AppCompatButton btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.countdown_time_tv;
      TextView countdownTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (countdownTimeTv == null) {
        break missingId;
      }

      id = R.id.hint11_tv;
      TextView hint11Tv = ViewBindings.findChildViewById(rootView, id);
      if (hint11Tv == null) {
        break missingId;
      }

      id = R.id.hint12_tv;
      TextView hint12Tv = ViewBindings.findChildViewById(rootView, id);
      if (hint12Tv == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.poet_card_number_tv;
      TextView poetCardNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (poetCardNumberTv == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.remaining_ll;
      LinearLayout remainingLl = ViewBindings.findChildViewById(rootView, id);
      if (remainingLl == null) {
        break missingId;
      }

      id = R.id.remaining_tv;
      TextView remainingTv = ViewBindings.findChildViewById(rootView, id);
      if (remainingTv == null) {
        break missingId;
      }

      id = R.id.scan_tv;
      TextView scanTv = ViewBindings.findChildViewById(rootView, id);
      if (scanTv == null) {
        break missingId;
      }

      id = R.id.tip1_tv;
      TextView tip1Tv = ViewBindings.findChildViewById(rootView, id);
      if (tip1Tv == null) {
        break missingId;
      }

      id = R.id.tip3_ll;
      LinearLayout tip3Ll = ViewBindings.findChildViewById(rootView, id);
      if (tip3Ll == null) {
        break missingId;
      }

      id = R.id.tip3_tv;
      TextView tip3Tv = ViewBindings.findChildViewById(rootView, id);
      if (tip3Tv == null) {
        break missingId;
      }

      id = R.id.tip4_tv;
      TextView tip4Tv = ViewBindings.findChildViewById(rootView, id);
      if (tip4Tv == null) {
        break missingId;
      }

      id = R.id.tip5_tv;
      TextView tip5Tv = ViewBindings.findChildViewById(rootView, id);
      if (tip5Tv == null) {
        break missingId;
      }

      id = R.id.unit_tv;
      TextView unitTv = ViewBindings.findChildViewById(rootView, id);
      if (unitTv == null) {
        break missingId;
      }

      id = R.id.user_name_tv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view exception.
      return new ActivityBookBinding((LinearLayout) rootView, ProgressView, backIv, banquanTv,
          bookSuccessTv, btn1, btn2, countdownTimeTv, hint11Tv, hint12Tv, ll, poetCardNumberTv,
          recyclerview, remainingLl, remainingTv, scanTv, tip1Tv, tip3Ll, tip3Tv, tip4Tv, tip5Tv,
          unitTv, userNameTv);
    }
    // Reached only through a break. getResourceName gives the full "package:id/entry" form, for
    // example ending in ":id/back_iv" when back_iv is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning a partial binding is what lets every public field be
    // declared @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
