/*
 * Binds the view_complexitybar layout, a LinearLayout root holding a ProgressBar and a TextView
 * found by ID. inflate creates the tree and passes it to bind. bind looks up the children in a
 * fixed order and stops at the first missing one.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewComplexitybarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBarComplexity;

  @NonNull
  public final TextView textViewComplexity;

  private ViewComplexitybarBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBarComplexity, @NonNull TextView textViewComplexity) {
    this.rootView = rootView;
    this.progressBarComplexity = progressBarComplexity;
    this.textViewComplexity = textViewComplexity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewComplexitybarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewComplexitybarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_complexitybar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewComplexitybarBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the child that
    // failed. If both children are missing, the progress bar's ID is reported because it is
    // checked first.
    missingId: {
      id = R.id.progressBarComplexity;
      ProgressBar progressBarComplexity = ViewBindings.findChildViewById(rootView, id);
      if (progressBarComplexity == null) {
        break missingId;
      }

      id = R.id.textViewComplexity;
      TextView textViewComplexity = ViewBindings.findChildViewById(rootView, id);
      if (textViewComplexity == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds, so each public field holds a non-null view.
      return new ViewComplexitybarBinding((LinearLayout) rootView, progressBarComplexity,
          textViewComplexity);
    }
    // getResourceName resolves the numeric ID against the root's resources to give a readable name
    // in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
