/*
 * Wraps the popup_layout layout, whose root is a TextView. bind null-checks the root and casts it,
 * and the binding exposes that one view twice, as getRoot and as itemHint.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elvitia.machine.R;

public final class PopupLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemHint;

  private PopupLayoutBinding(@NonNull TextView rootView, @NonNull TextView itemHint) {
    this.rootView = rootView;
    this.itemHint = itemHint;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the TextView root for bind. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // itemHint is the root itself, not a child found by id. A root of another type makes this cast
    // throw ClassCastException.
    TextView itemHint = (TextView) rootView;

    return new PopupLayoutBinding((TextView) rootView, itemHint);
  }
}
