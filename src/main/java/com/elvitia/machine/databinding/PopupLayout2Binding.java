/*
 * Wraps the popup_layout2 view tree, a LinearLayout root holding a close ImageView, two TextViews
 * and a RecyclerView, all required. inflate hands the new root to bind, which finds each view by
 * id below the root. The binding is built only when all four are found; otherwise bind throws a
 * NullPointerException naming the first missing id. Callers then reach the views, including the
 * RecyclerView, through the public final fields.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class PopupLayout2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final TextView ehintTv;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Private; bind calls it only after all four lookups return non-null views.
   */
  private PopupLayout2Binding(@NonNull LinearLayout rootView, @NonNull ImageView closeIv,
      @NonNull TextView ehintTv, @NonNull TextView hintTv, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.ehintTv = ehintTv;
    this.hintTv = hintTv;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the root for bind. Parent, if given, only
    // supplies layout params until the root is added by hand.
    View root = inflater.inflate(R.layout.popup_layout2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLayout2Binding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    // Lookups go in the order close_iv, ehint_tv, hint_tv, recyclerview. If hint_tv and
    // recyclerview are both absent, hint_tv is the id in the message.
    missingId: {
      id = R.id.close_iv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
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

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      return new PopupLayout2Binding((LinearLayout) rootView, closeIv, ehintTv, hintTv,
          recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
