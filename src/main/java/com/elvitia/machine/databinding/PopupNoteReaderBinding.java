/*
 * Wraps the popup_note_reader view tree, a LinearLayout root with one required TextView child,
 * item_hint. inflate builds the tree and passes its root to bind. bind finds item_hint below the
 * root and either returns a binding holding it or throws a NullPointerException naming the
 * item_hint resource.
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

public final class PopupNoteReaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemHint;

  /**
   * Private; bind calls it only once item_hint has been found.
   */
  private PopupNoteReaderBinding(@NonNull LinearLayout rootView, @NonNull TextView itemHint) {
    this.rootView = rootView;
    this.itemHint = itemHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupNoteReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupNoteReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the root, not parent, comes back for bind. Parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_note_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupNoteReaderBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.item_hint;
      TextView itemHint = ViewBindings.findChildViewById(rootView, id);
      if (itemHint == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new PopupNoteReaderBinding((LinearLayout) rootView, itemHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
