/*
 * Wraps the item_book_status_error view tree, a LinearLayout root with five required children: the
 * item_book LinearLayout, three TextViews and a plain View. It matches the item book binding,
 * except that it has no tvColumLL field and looks up no such id. inflate passes the new root to
 * bind. bind returns a binding only if every child id is found, and otherwise throws a
 * NullPointerException naming the first missing one.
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

public final class ItemBookStatusErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemBook;

  @NonNull
  public final TextView tvColumAddress;

  @NonNull
  public final TextView tvColumDistance;

  @NonNull
  public final TextView tvColumNo;

  @NonNull
  public final View view11;

  /**
   * Private; bind is the only caller, and it calls this only after all five lookups succeed.
   */
  private ItemBookStatusErrorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemBook, @NonNull TextView tvColumAddress,
      @NonNull TextView tvColumDistance, @NonNull TextView tvColumNo, @NonNull View view11) {
    this.rootView = rootView;
    this.itemBook = itemBook;
    this.tvColumAddress = tvColumAddress;
    this.tvColumDistance = tvColumDistance;
    this.tvColumNo = tvColumNo;
    this.view11 = view11;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookStatusErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookStatusErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false yields the new root for bind. When attachToParent is true,
    // the root is added to parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_book_status_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookStatusErrorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its id.
    int id;
    // The id variable always holds the id just looked up, so after a break it names the child that
    // was null. With item_book and view11 both missing, item_book is reported.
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

      return new ItemBookStatusErrorBinding((LinearLayout) rootView, itemBook, tvColumAddress,
          tvColumDistance, tvColumNo, view11);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
