/*
 * Wraps the popup_layout4 view tree: a LinearLayout root with two AppCompatButtons and two
 * TextViews, all required. inflate builds the tree and passes its root to bind. bind finds the
 * four views by id under the root and returns a binding holding them, or throws a
 * NullPointerException naming the first id it could not find. The public final fields keep those
 * four views for callers.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class PopupLayout4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final AppCompatButton confirmBtn;

  @NonNull
  public final TextView ehintTv;

  @NonNull
  public final TextView hintTv;

  /**
   * Private; every instance comes from bind, with all four views already found.
   */
  private PopupLayout4Binding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelBtn, @NonNull AppCompatButton confirmBtn,
      @NonNull TextView ehintTv, @NonNull TextView hintTv) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.ehintTv = ehintTv;
    this.hintTv = hintTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLayout4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLayout4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the root itself, which bind needs. Passing parent
    // still lets the root take its layout params. Attaching, when asked, is done with addView, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.popup_layout4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLayout4Binding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    // Lookups go in the order cancel_btn, confirm_btn, ehint_tv, hint_tv. With confirm_btn and
    // hint_tv both missing, the message names confirm_btn, because the block stops at the first
    // null.
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      AppCompatButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.ehint_tv;
      TextView ehintTv = ViewBindings.findChildViewById(rootView, id);
      if (ehintTv == null) {
        break missingId;
      }

      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      return new PopupLayout4Binding((LinearLayout) rootView, cancelBtn, confirmBtn, ehintTv,
          hintTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
