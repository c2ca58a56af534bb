/*
 * Wraps the fragment_versions layout, a FrameLayout root holding a ListView and a ProgressBar, in
 * typed references. Both inflate overloads pass the new root to bind. bind finds both views by ID,
 * throws a NullPointerException naming the first one that is absent, and otherwise returns an
 * instance whose fields are all non-null.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentVersionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView listViewVersions;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentVersionsBinding(@NonNull FrameLayout rootView, @NonNull ListView listViewVersions,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.listViewVersions = listViewVersions;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVersionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVersionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at inflation; the root is added to it below, and only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_versions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVersionsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // id tracks the current lookup so the exception below can report which view was missing.
    missingId: {
      id = R.id.listViewVersions;
      ListView listViewVersions = ViewBindings.findChildViewById(rootView, id);
      if (listViewVersions == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast assumes the bound root is a FrameLayout; a different root type throws
      // ClassCastException.
      return new FragmentVersionsBinding((FrameLayout) rootView, listViewVersions, progressBar);
    }
    // Resolves the failing int ID to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
