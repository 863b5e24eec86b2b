package com.elvitia.machine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elvitia.machine.R;

/**
 * A view binding for the {@link R.layout#activity_main}
 * to directly access the {@link View} objects inside.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The {@link LinearLayout} root view, inflate it to use.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view object corresponding to the {@code banquan_tv} identifier.
   *
   * @see R.id#banquan_tv
   */
  @NonNull
  public final TextView banquanTv;

  /**
   * The view object corresponding to the {@code borrow_books_cl} identifier.
   *
   * @see R.id#borrow_books_cl
   */
  @NonNull
  public final ConstraintLayout borrowBooksCl;

  /**
   * The view object corresponding to the {@code borrow_books_tv} identifier.
   *
   * @see R.id#borrow_books_tv
   */
  @NonNull
  public final TextView borrowBooksTv;

  /**
   * The view object corresponding to the {@code home_red_back_iv} identifier.
   *
   * @see R.id#home_red_back_iv
   */
  @NonNull
  public final ImageView homeRedBackIv;

  /**
   * The view object corresponding to the {@code imageView} identifier.
   *
   * @see R.id#imageView
   */
  @NonNull
  public final ImageView imageView;

  /**
   * The view object corresponding to the {@code imageView2} identifier.
   *
   * @see R.id#imageView2
   */
  @NonNull
  public final ImageView imageView2;

  /**
   * The view object corresponding to the {@code logo_iv} identifier.
   *
   * @see R.id#logo_iv
   */
  @NonNull
  public final ImageView logoIv;

  /**
   * The view object corresponding to the {@code now_time_tv} identifier.
   *
   * @see R.id#now_time_tv
   */
  @NonNull
  public final TextView nowTimeTv;

  /**
   * The view object corresponding to the {@code recyclerView} identifier.
   *
   * @see R.id#recyclerView
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The view object corresponding to the {@code returning_books_cl} identifier.
   *
   * @see R.id#returning_books_cl
   */
  @NonNull
  public final ConstraintLayout returningBooksCl;

  /**
   * The view object corresponding to the {@code returning_books_iv} identifier.
   *
   * @see R.id#returning_books_iv
   */
  @NonNull
  public final ImageView returningBooksIv;

  /**
   * The view object corresponding to the {@code returning_books_tv} identifier.
   *
   * @see R.id#returning_books_tv
   */
  @NonNull
  public final TextView returningBooksTv;

  /**
   * The view object corresponding to the {@code textView} identifier.
   *
   * @see R.id#textView
   */
  @NonNull
  public final TextView textView;

  /**
   * The view object corresponding to the {@code textView2} identifier.
   *
   * @see R.id#textView2
   */
  @NonNull
  public final TextView textView2;

  /**
   * The view object corresponding to the {@code textView3} identifier.
   *
   * @see R.id#textView3
   */
  @NonNull
  public final TextView textView3;

  /**
   * The view object corresponding to the {@code textView4} identifier.
   *
   * @see R.id#textView4
   */
  @NonNull
  public final TextView textView4;

  /**
   * The view object corresponding to the {@code textView5} identifier.
   *
   * @see R.id#textView5
   */
  @NonNull
  public final TextView textView5;

  /**
   * Only bind calls this, after all seventeen lookups have succeeded, so no field is null. Several
   * parameters share a type, such as the six TextViews named textView to textView5, so swapping
   * two compiles and binds the wrong view. The order here must match the call in bind.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView banquanTv,
      @NonNull ConstraintLayout borrowBooksCl, @NonNull TextView borrowBooksTv,
      @NonNull ImageView homeRedBackIv, @NonNull ImageView imageView, @NonNull ImageView imageView2,
      @NonNull ImageView logoIv, @NonNull TextView nowTimeTv, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout returningBooksCl, @NonNull ImageView returningBooksIv,
      @NonNull TextView returningBooksTv, @NonNull TextView textView, @NonNull TextView textView2,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.banquanTv = banquanTv;
    this.borrowBooksCl = borrowBooksCl;
    this.borrowBooksTv = borrowBooksTv;
    this.homeRedBackIv = homeRedBackIv;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.logoIv = logoIv;
    this.nowTimeTv = nowTimeTv;
    this.recyclerView = recyclerView;
    this.returningBooksCl = returningBooksCl;
    this.returningBooksIv = returningBooksIv;
    this.returningBooksTv = returningBooksTv;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout rather than plain View.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout_ attributes are ignored until the root is added
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not parent, and bind can cast
    // it. parent still supplies LayoutParams of the right type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Passing true requires a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // id is assigned just before each lookup, so on a break it still holds the ID that was not
    // found. With several views missing, only the first in this order appears in the message.
    missingId: {
      id = R.id.banquan_tv;
      // The search covers the children of rootView only, not rootView itself. A view of another
      // type under this ID throws ClassCastException on assignment.
      TextView banquanTv = ViewBindings.findChildViewById(rootView, id);
      if (banquanTv == null) {
        break missingId;
      }

      id = R.id.borrow_books_cl;
      ConstraintLayout borrowBooksCl = ViewBindings.findChildViewById(rootView, id);
      if (borrowBooksCl == null) {
        break missingId;
      }

      id = R.id.borrow_books_tv;
      TextView borrowBooksTv = ViewBindings.findChildViewById(rootView, id);
      if (borrowBooksTv == null) {
        break missingId;
      }

      id = R.id.home_red_back_iv;
      ImageView homeRedBackIv = ViewBindings.findChildViewById(rootView, id);
      if (homeRedBackIv == null) {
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

      id = R.id.logo_iv;
      ImageView logoIv = ViewBindings.findChildViewById(rootView, id);
      if (logoIv == null) {
        break missingId;
      }

      id = R.id.now_time_tv;
      TextView nowTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (nowTimeTv == null) {
        break missingId;
      }

      // This ID is recyclerView with a capital V, unlike recyclerview in the other layouts, so the
      // two are distinct IDs.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.returning_books_cl;
      ConstraintLayout returningBooksCl = ViewBindings.findChildViewById(rootView, id);
      if (returningBooksCl == null) {
        break missingId;
      }

      id = R.id.returning_books_iv;
      ImageView returningBooksIv = ViewBindings.findChildViewById(rootView, id);
      if (returningBooksIv == null) {
        break missingId;
      }

      id = R.id.returning_books_tv;
      TextView returningBooksTv = ViewBindings.findChildViewById(rootView, id);
      if (returningBooksTv == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view exception.
      return new ActivityMainBinding((LinearLayout) rootView, banquanTv, borrowBooksCl,
          borrowBooksTv, homeRedBackIv, imageView, imageView2, logoIv, nowTimeTv, recyclerView,
          returningBooksCl, returningBooksIv, returningBooksTv, textView, textView2, textView3,
          textView4, textView5);
    }
    // Reached only through a break. The name comes back as "package:id/entry", for example ending
    // in ":id/textView3" when textView3 is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning a partial binding is what allows every public field to be
    // declared @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
