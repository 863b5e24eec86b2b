/*
 * Wraps the head_book_layout view tree, a LinearLayout root with four required TextView children,
 * and gives callers typed references to them. Both inflate overloads end in bind, which looks up
 * each child by id below the root. If a child is missing, bind throws a NullPointerException
 * naming the first missing id. A tree that already exists can go straight to bind. After
 * construction the references are final, so they stay tied to the one inflated tree.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class HeadBookLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvColumAddress;

  @NonNull
  public final TextView tvColumDistance;

  @NonNull
  public final TextView tvColumLL;

  @NonNull
  public final TextView tvColumNo;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private HeadBookLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView tvColumAddress,
      @NonNull TextView tvColumDistance, @NonNull TextView tvColumLL, @NonNull TextView tvColumNo) {
    this.rootView = rootView;
    this.tvColumAddress = tvColumAddress;
    this.tvColumDistance = tvColumDistance;
    this.tvColumLL = tvColumLL;
    this.tvColumNo = tvColumNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadBookLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadBookLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root itself, which bind needs, rather than
    // parent. Parent is still passed so the root can take layout params from it, and attaching is
    // then done by hand. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.head_book_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadBookLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    missingId: {
      id = R.id.tvColumAddress;
      TextView tvColumAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvColumAddress == null) {
        break missingId;
      }

      id = R.id.tvColumDistance;
      TextView tvColumDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvColumDistance == null) {
        break missingId;
      }

      id = R.id.tvColumLL;
      TextView tvColumLL = ViewBindings.findChildViewById(rootView, id);
      if (tvColumLL == null) {
        break missingId;
      }

      id = R.id.tvColumNo;
      TextView tvColumNo = ViewBindings.findChildViewById(rootView, id);
      if (tvColumNo == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; otherwise it throws ClassCastException.
      return new HeadBookLayoutBinding((LinearLayout) rootView, tvColumAddress, tvColumDistance,
          tvColumLL, tvColumNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
