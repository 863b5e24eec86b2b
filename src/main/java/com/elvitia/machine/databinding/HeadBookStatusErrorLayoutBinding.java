/*
 * Wraps the head_book_status_error_layout view tree, and its LinearLayout root is the only view it
 * exposes. The inflate overloads inflate the layout and pass the root to bind, which null-checks
 * it and wraps it without searching for any children.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvitia.machine.R;

public final class HeadBookStatusErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private HeadBookStatusErrorLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadBookStatusErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadBookStatusErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new root, not parent. A true
    // attachToParent then adds the root to parent, which must be non-null.
    View root = inflater.inflate(R.layout.head_book_status_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadBookStatusErrorLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HeadBookStatusErrorLayoutBinding((LinearLayout) rootView);
  }
}
