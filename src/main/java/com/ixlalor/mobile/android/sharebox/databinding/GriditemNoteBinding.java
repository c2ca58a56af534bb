/*
 * Holds the three child views of the griditem_note layout, add, date and text, under a
 * CheckableFrameLayout root. The inflate overloads build the tree and pass it to bind. bind finds
 * each child before the private constructor runs, so every field of an instance is non-null.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.CheckableFrameLayout;

public final class GriditemNoteBinding implements ViewBinding {
  @NonNull
  private final CheckableFrameLayout rootView;

  @NonNull
  public final ImageView add;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView text;

  /**
   * Only assigns; bind has already null-checked each argument.
   */
  private GriditemNoteBinding(@NonNull CheckableFrameLayout rootView, @NonNull ImageView add,
      @NonNull TextView date, @NonNull TextView text) {
    this.rootView = rootView;
    this.add = add;
    this.date = date;
    this.text = text;
  }

  @Override
  @NonNull
  public CheckableFrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root's layout_* attributes are not applied and the view is left unattached.
   */
  @NonNull
  public static GriditemNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but never attaches there; the addView below does
    // that only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.griditem_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemNoteBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks to the exception; if date is missing, id is R.id.date when the
    // message is built.
    missingId: {
      id = R.id.add;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Cast after all lookups; a root that is not a CheckableFrameLayout throws a
      // ClassCastException here.
      return new GriditemNoteBinding((CheckableFrameLayout) rootView, add, date, text);
    }
    // Builds the full resource name of the failed id so the error text identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
