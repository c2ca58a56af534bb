/*
 * Holds the two child views of the griditem_month layout, a month label and an AdvFlowLayout for
 * its items, under a LinearLayout root. inflate builds the tree and defers to bind. bind checks
 * both children before the private constructor runs, so a holder never has a missing view.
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
import com.ixlalor.mobile.android.sharebox.ui.layout.AdvFlowLayout;

public final class GriditemMonthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdvFlowLayout flowLayoutItems;

  @NonNull
  public final TextView textViewMonth;

  /**
   * Called only from bind, after both views were found.
   */
  private GriditemMonthBinding(@NonNull LinearLayout rootView,
      @NonNull AdvFlowLayout flowLayoutItems, @NonNull TextView textViewMonth) {
    this.rootView = rootView;
    this.flowLayoutItems = flowLayoutItems;
    this.textViewMonth = textViewMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without a parent, so root layout_* attributes are ignored.
   */
  @NonNull
  public static GriditemMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is done by addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.griditem_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemMonthBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // flowLayoutItems is checked first, so if both views are absent the message names
    // flowLayoutItems.
    missingId: {
      id = R.id.flowLayoutItems;
      AdvFlowLayout flowLayoutItems = ViewBindings.findChildViewById(rootView, id);
      if (flowLayoutItems == null) {
        break missingId;
      }

      id = R.id.textViewMonth;
      TextView textViewMonth = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonth == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast after the child
      // lookups succeed.
      return new GriditemMonthBinding((LinearLayout) rootView, flowLayoutItems, textViewMonth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
