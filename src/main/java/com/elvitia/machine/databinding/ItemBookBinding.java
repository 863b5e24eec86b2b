/*
 * Wraps the item_book view tree: a LinearLayout root and six required children, which are the
 * item_book LinearLayout, four TextViews and a plain View. inflate builds the tree and passes its
 * root to bind. bind finds each child by id below the root and either returns a binding holding
 * all six or throws a NullPointerException naming the first id not found. The public final fields
 * stay fixed to that one tree.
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

public final class ItemBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemBook;

  @NonNull
  public final TextView tvColumAddress;

  @NonNull
  public final TextView tvColumDistance;

  @NonNull
  public final TextView tvColumLL;

  @NonNull
  public final TextView tvColumNo;

  @NonNull
  public final View view11;

  /**
   * Reached only through bind, so every field it stores has already been checked as non-null.
   */
  private ItemBookBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemBook,
      @NonNull TextView tvColumAddress, @NonNull TextView tvColumDistance,
      @NonNull TextView tvColumLL, @NonNull TextView tvColumNo, @NonNull View view11) {
    this.rootView = rootView;
    this.itemBook = itemBook;
    this.tvColumAddress = tvColumAddress;
    this.tvColumDistance = tvColumDistance;
    this.tvColumLL = tvColumLL;
    this.tvColumNo = tvColumNo;
    this.view11 = view11;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so that the root, rather than parent, comes back for bind.
    // Parent still supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    // Lookups run in field order, and that order decides which id is reported. If both tvColumLL
    // and view11 are missing, the message names tvColumLL, because the block stops at its null.
    missingId: {
      id = R.id.item_book;
      LinearLayout itemBook = ViewBindings.findChildViewById(rootView, id);
      if (itemBook == null) {
        break missingId;
      }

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

      id = R.id.view11;
      View view11 = ViewBindings.findChildViewById(rootView, id);
      if (view11 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemBookBinding((LinearLayout) rootView, itemBook, tvColumAddress,
          tvColumDistance, tvColumLL, tvColumNo, view11);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
