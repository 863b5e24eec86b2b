/*
 * Wraps the inflated activity_id_card layout, whose root is a ConstraintLayout, and exposes only
 * that root, since no child views are looked up. Both inflate overloads inflate the layout
 * detached, optionally add it to the parent, and pass it to bind, which null-checks and casts it.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.elvitia.machine.R;

/**
 * A view binding for the {@link R.layout#activity_id_card}
 * to directly access the {@link View} objects inside.
 */
public final class ActivityIdCardBinding implements ViewBinding {
  /**
   * The {@link ConstraintLayout} root view, inflate it to use.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityIdCardBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the root get layout params from the parent
    // without adding it twice, since addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_id_card, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdCardBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException unless the layout's root is a ConstraintLayout, so the
    // layout's root type and this class must match.
    return new ActivityIdCardBinding((ConstraintLayout) rootView);
  }
}
