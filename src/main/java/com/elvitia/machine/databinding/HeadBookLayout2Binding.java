/*
 * Binds the head_book_layout2 layout: a LinearLayout root and four required TextViews. inflate
 * produces the tree and calls bind, which looks up the four ids in order. bind constructs the
 * binding only if all are found; otherwise it throws with the name of the first missing id.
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

public final class HeadBookLayout2Binding implements ViewBinding {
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
   * Private so that every instance has all four TextViews resolved by bind.
   */
  private HeadBookLayout2Binding(@NonNull LinearLayout rootView, @NonNull TextView tvColumAddress,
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
  public static HeadBookLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadBookLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is left to the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.head_book_layout2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadBookLayout2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is reassigned before each lookup, a break reports the right view. For example, if
    // tvColumAddress and tvColumDistance resolve but tvColumLL does not, the exception names
    // tvColumLL and tvColumNo is never searched.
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

      // The root element must be a LinearLayout for this cast to succeed.
      return new HeadBookLayout2Binding((LinearLayout) rootView, tvColumAddress, tvColumDistance,
          tvColumLL, tvColumNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
