/*
 * Wraps the griditem_albumitem_more layout, a FrameLayout root with one count text view, in a
 * typed reference. The inflate overloads inflate the layout and pass the root to bind. bind
 * requires textViewCount and throws a NullPointerException naming it if absent.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class GriditemAlbumitemMoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textViewCount;

  private GriditemAlbumitemMoreBinding(@NonNull FrameLayout rootView,
      @NonNull TextView textViewCount) {
    this.rootView = rootView;
    this.textViewCount = textViewCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemAlbumitemMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemAlbumitemMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides only layout params here; the root is added to it below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.griditem_albumitem_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemAlbumitemMoreBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.textViewCount;
      TextView textViewCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewCount == null) {
        break missingId;
      }

      // The cast assumes the bound view is a FrameLayout, or it throws ClassCastException.
      return new GriditemAlbumitemMoreBinding((FrameLayout) rootView, textViewCount);
    }
    // With only one required view, id here is always textViewCount's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
