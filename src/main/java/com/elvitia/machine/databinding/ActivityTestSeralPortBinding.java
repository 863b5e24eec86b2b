/*
 * Wraps the root of the activity_test_seral_port layout as a ConstraintLayout. It binds no child
 * views, so bind's only checks are the explicit null test and the cast.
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

public final class ActivityTestSeralPortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityTestSeralPortBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestSeralPortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestSeralPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when supplied, shapes the root's layout parameters without attaching it. addView
    // then attaches on request and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_test_seral_port, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestSeralPortBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new ActivityTestSeralPortBinding((ConstraintLayout) rootView);
  }
}
