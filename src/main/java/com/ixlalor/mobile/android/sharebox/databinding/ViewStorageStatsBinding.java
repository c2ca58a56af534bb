/*
 * Binds the view_storage_stats layout, whose root is a LinearLayout holding a progress bar and two
 * text views. Unlike the bindings that inflate into a parent, inflate here creates a standalone
 * root and attaches it only when asked. bind then finds progressBar, textViewStorage and
 * textViewTitle by ID under that root. The viewMenuStorageInfo field and getRoot both return the
 * same LinearLayout object.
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

public final class ViewStorageStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewStorage;

  @NonNull
  public final TextView textViewTitle;

  /**
   * The same object as rootView: bind takes it from the root itself rather than through a child
   * lookup.
   */
  @NonNull
  public final LinearLayout viewMenuStorageInfo;

  private ViewStorageStatsBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewStorage, @NonNull TextView textViewTitle,
      @NonNull LinearLayout viewMenuStorageInfo) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.textViewStorage = textViewStorage;
    this.textViewTitle = textViewTitle;
    this.viewMenuStorageInfo = viewMenuStorageInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStorageStatsBinding bind(@NonNull View rootView) {
    // On a null lookup, id still holds the missing child's ID. The root is cast to LinearLayout
    // only after all three children have been found.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewStorage;
      TextView textViewStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewStorage == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the bound view is not a LinearLayout.
      LinearLayout viewMenuStorageInfo = (LinearLayout) rootView;

      return new ViewStorageStatsBinding((LinearLayout) rootView, progressBar, textViewStorage,
          textViewTitle, viewMenuStorageInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewStorageStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent and no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStorageStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets a non-null parent supply layout params without attaching.
    // Attaching afterwards means bind receives the layout's own root, not the parent. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.view_storage_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
