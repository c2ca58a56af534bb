/*
 * Wraps the griditem_author layout, a LinearLayout root with three text views, in typed
 * references. Both inflate overloads end in bind. bind looks up the initials, main and second text
 * views in that order and throws a NullPointerException naming the first missing one. All three
 * are required, so a returned instance has no null fields.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class GriditemAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewInitials;

  @NonNull
  public final TextView textViewMain;

  @NonNull
  public final TextView textViewSecond;

  private GriditemAuthorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewInitials, @NonNull TextView textViewMain,
      @NonNull TextView textViewSecond) {
    this.rootView = rootView;
    this.textViewInitials = textViewInitials;
    this.textViewMain = textViewMain;
    this.textViewSecond = textViewSecond;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below when requested, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.griditem_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemAuthorBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // The lookup order decides which ID is reported; if all three views are missing, only
    // textViewInitials is named.
    missingId: {
      id = R.id.textViewInitials;
      TextView textViewInitials = ViewBindings.findChildViewById(rootView, id);
      if (textViewInitials == null) {
        break missingId;
      }

      id = R.id.textViewMain;
      TextView textViewMain = ViewBindings.findChildViewById(rootView, id);
      if (textViewMain == null) {
        break missingId;
      }

      id = R.id.textViewSecond;
      TextView textViewSecond = ViewBindings.findChildViewById(rootView, id);
      if (textViewSecond == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; another type throws
      // ClassCastException.
      return new GriditemAuthorBinding((LinearLayout) rootView, textViewInitials, textViewMain,
          textViewSecond);
    }
    // Turns the int id of the missing view into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
