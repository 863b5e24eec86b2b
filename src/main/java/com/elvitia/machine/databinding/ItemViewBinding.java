/*
 * Wraps the item_view view tree, a ConstraintLayout root with two TextViews and two ImageViews
 * found by id. It also exposes itemView, which is the root itself. inflate passes the new root to
 * bind. bind returns a binding once every lookup succeeds, and otherwise throws a
 * NullPointerException naming the first id not found.
 */
package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

public final class ItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView etitleTv;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ConstraintLayout itemView;

  @NonNull
  public final TextView titleTv;

  /**
   * Private; bind passes the same object as both rootView and itemView.
   */
  private ItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView etitleTv,
      @NonNull ImageView imageView, @NonNull ImageView imageView2,
      @NonNull ConstraintLayout itemView, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.etitleTv = etitleTv;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.itemView = itemView;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the ConstraintLayout root for bind. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    missingId: {
      id = R.id.etitle_tv;
      TextView etitleTv = ViewBindings.findChildViewById(rootView, id);
      if (etitleTv == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // itemView comes from casting the root, not from a search, so it can never cause a
      // missing-id error. The root must be a ConstraintLayout for the cast to succeed.
      ConstraintLayout itemView = (ConstraintLayout) rootView;

      // This lookup comes after the cast, so a missing title_tv is still reported, with id set to
      // title_tv.
      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new ItemViewBinding((ConstraintLayout) rootView, etitleTv, imageView, imageView2,
          itemView, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
