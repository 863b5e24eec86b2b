/*
 * Gives typed access to the LinearLayout root and twenty-five child views of the
 * activity_verify_readers layout, including edit texts, a button, a RecyclerView and several
 * ConstraintLayout groups. Either inflate overload produces the view tree and passes it to bind,
 * which resolves every id in a fixed order and constructs the binding only if all are present. A
 * missing view aborts binding with a NullPointerException carrying the resource name of the first
 * id not found, so a partially bound object never exists. After construction the fields are final
 * and are not refreshed if the tree later changes.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class ActivityVerifyReadersBinding implements ViewBinding {
  /**
   * The top-level view of the inflated layout; getRoot returns this same instance on every call.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText accountEt;

  @NonNull
  public final LinearLayout accountLl;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final TextView banquanTv;

  @NonNull
  public final TextView countdownTimeTv;

  @NonNull
  public final ImageView faceCardBackIv;

  @NonNull
  public final ConstraintLayout faceCardCl;

  @NonNull
  public final ImageView faceCardIv;

  @NonNull
  public final TextView faceCardTv;

  @NonNull
  public final ImageView homeRedBackIv;

  @NonNull
  public final ConstraintLayout idCardCl;

  @NonNull
  public final ImageView idCardIv;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final AppCompatButton loginBtn;

  @NonNull
  public final EditText pwdEt;

  @NonNull
  public final LinearLayout pwdLl;

  /**
   * Bound as a RecyclerView, so the layout must declare that type under id recyclerView. An
   * element of another type with that id fails the typed assignment in bind with
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView returningBooksTv;

  @NonNull
  public final ImageView scanBackIv;

  @NonNull
  public final ConstraintLayout scanCl;

  @NonNull
  public final ImageView scanIv;

  @NonNull
  public final TextView scanTv;

  @NonNull
  public final ConstraintLayout userIdCardCl;

  @NonNull
  public final ImageView userIdCardIv;

  @NonNull
  public final TextView userIdCardTv;

  /**
   * Takes the root first and then the children in the same order bind looks them up. Every
   * argument is non-null because bind breaks out before reaching this call otherwise.
   */
  private ActivityVerifyReadersBinding(@NonNull LinearLayout rootView,
      @NonNull EditText accountEt, @NonNull LinearLayout accountLl, @NonNull ImageView backIv,
      @NonNull TextView banquanTv, @NonNull TextView countdownTimeTv,
      @NonNull ImageView faceCardBackIv, @NonNull ConstraintLayout faceCardCl,
      @NonNull ImageView faceCardIv, @NonNull TextView faceCardTv,
      @NonNull ImageView homeRedBackIv, @NonNull ConstraintLayout idCardCl,
      @NonNull ImageView idCardIv, @NonNull ImageView imageView2, @NonNull AppCompatButton loginBtn,
      @NonNull EditText pwdEt, @NonNull LinearLayout pwdLl, @NonNull RecyclerView recyclerView,
      @NonNull TextView returningBooksTv, @NonNull ImageView scanBackIv,
      @NonNull ConstraintLayout scanCl, @NonNull ImageView scanIv, @NonNull TextView scanTv,
      @NonNull ConstraintLayout userIdCardCl, @NonNull ImageView userIdCardIv,
      @NonNull TextView userIdCardTv) {
    // Plain assignments; the constructor does no lookup or validation of its own.
    this.rootView = rootView;
    this.accountEt = accountEt;
    this.accountLl = accountLl;
    this.backIv = backIv;
    this.banquanTv = banquanTv;
    this.countdownTimeTv = countdownTimeTv;
    this.faceCardBackIv = faceCardBackIv;
    this.faceCardCl = faceCardCl;
    this.faceCardIv = faceCardIv;
    this.faceCardTv = faceCardTv;
    this.homeRedBackIv = homeRedBackIv;
    this.idCardCl = idCardCl;
    this.idCardIv = idCardIv;
    this.imageView2 = imageView2;
    this.loginBtn = loginBtn;
    this.pwdEt = pwdEt;
    this.pwdLl = pwdLl;
    this.recyclerView = recyclerView;
    this.returningBooksTv = returningBooksTv;
    this.scanBackIv = scanBackIv;
    this.scanCl = scanCl;
    this.scanIv = scanIv;
    this.scanTv = scanTv;
    this.userIdCardCl = userIdCardCl;
    this.userIdCardIv = userIdCardIv;
    this.userIdCardTv = userIdCardTv;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyReadersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout parameters from a container and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyReadersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed through: the inflater always gets false, and attaching is
    // done by the explicit addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_verify_readers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyReadersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Runs twenty-five lookups, each assigning id first, so when a lookup returns null the break
    // leaves id pointing at that view. For example, if account_et and account_ll resolve but
    // back_iv does not, the thrown message names back_iv and no later id is checked.
    missingId: {
      id = R.id.account_et;
      // Typed lookup among rootView's descendants. Null means the id is absent, while a view of an
      // incompatible type throws ClassCastException on assignment rather than returning null.
      EditText accountEt = ViewBindings.findChildViewById(rootView, id);
      if (accountEt == null) {
        break missingId;
      }

      // Each lookup starts from rootView, not from a previously found container, so where a view
      // sits in the hierarchy does not affect whether it is found.
      id = R.id.account_ll;
      LinearLayout accountLl = ViewBindings.findChildViewById(rootView, id);
      if (accountLl == null) {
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

      id = R.id.countdown_time_tv;
      TextView countdownTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (countdownTimeTv == null) {
        break missingId;
      }

      id = R.id.face_card_back_iv;
      ImageView faceCardBackIv = ViewBindings.findChildViewById(rootView, id);
      if (faceCardBackIv == null) {
        break missingId;
      }

      id = R.id.face_card_cl;
      ConstraintLayout faceCardCl = ViewBindings.findChildViewById(rootView, id);
      if (faceCardCl == null) {
        break missingId;
      }

      id = R.id.face_card_iv;
      ImageView faceCardIv = ViewBindings.findChildViewById(rootView, id);
      if (faceCardIv == null) {
        break missingId;
      }

      id = R.id.face_card_tv;
      TextView faceCardTv = ViewBindings.findChildViewById(rootView, id);
      if (faceCardTv == null) {
        break missingId;
      }

      id = R.id.home_red_back_iv;
      ImageView homeRedBackIv = ViewBindings.findChildViewById(rootView, id);
      if (homeRedBackIv == null) {
        break missingId;
      }

      id = R.id.id_card_cl;
      ConstraintLayout idCardCl = ViewBindings.findChildViewById(rootView, id);
      if (idCardCl == null) {
        break missingId;
      }

      id = R.id.id_card_iv;
      ImageView idCardIv = ViewBindings.findChildViewById(rootView, id);
      if (idCardIv == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.login_btn;
      AppCompatButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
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

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.returning_books_tv;
      TextView returningBooksTv = ViewBindings.findChildViewById(rootView, id);
      if (returningBooksTv == null) {
        break missingId;
      }

      id = R.id.scan_back_iv;
      ImageView scanBackIv = ViewBindings.findChildViewById(rootView, id);
      if (scanBackIv == null) {
        break missingId;
      }

      id = R.id.scan_cl;
      ConstraintLayout scanCl = ViewBindings.findChildViewById(rootView, id);
      if (scanCl == null) {
        break missingId;
      }

      id = R.id.scan_iv;
      ImageView scanIv = ViewBindings.findChildViewById(rootView, id);
      if (scanIv == null) {
        break missingId;
      }

      id = R.id.scan_tv;
      TextView scanTv = ViewBindings.findChildViewById(rootView, id);
      if (scanTv == null) {
        break missingId;
      }

      id = R.id.user_id_card_cl;
      ConstraintLayout userIdCardCl = ViewBindings.findChildViewById(rootView, id);
      if (userIdCardCl == null) {
        break missingId;
      }

      id = R.id.user_id_card_iv;
      ImageView userIdCardIv = ViewBindings.findChildViewById(rootView, id);
      if (userIdCardIv == null) {
        break missingId;
      }

      id = R.id.user_id_card_tv;
      TextView userIdCardTv = ViewBindings.findChildViewById(rootView, id);
      if (userIdCardTv == null) {
        break missingId;
      }

      // Reached only after all lookups succeed. The cast requires the layout's root element to be
      // a LinearLayout.
      return new ActivityVerifyReadersBinding((LinearLayout) rootView, accountEt, accountLl, backIv,
          banquanTv, countdownTimeTv, faceCardBackIv, faceCardCl, faceCardIv, faceCardTv,
          homeRedBackIv, idCardCl, idCardIv, imageView2, loginBtn, pwdEt, pwdLl, recyclerView,
          returningBooksTv, scanBackIv, scanCl, scanIv, scanTv, userIdCardCl, userIdCardIv,
          userIdCardTv);
    }
    // Converts the saved id to its package:type/entry name for the message. An id that names no
    // resource makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, the same type thrown for a null root in the bindings that
    // have no child views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
