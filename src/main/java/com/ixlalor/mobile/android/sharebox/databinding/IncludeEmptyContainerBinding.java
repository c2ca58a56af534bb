/*
 * Holds typed references to the views of the include_empty_container layout, a LinearLayout root
 * holding one TextView with id textViewMsg. The inflate overloads create the view tree and pass it
 * to bind, which finds the child, checks that it is present and builds the holder; callers then
 * reach the views through the public fields and getRoot.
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

public final class IncludeEmptyContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutEmpty;

  @NonNull
  public final TextView textViewMsg;

  private IncludeEmptyContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutEmpty, @NonNull TextView textViewMsg) {
    this.rootView = rootView;
    this.linearLayoutEmpty = linearLayoutEmpty;
    this.textViewMsg = textViewMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeEmptyContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeEmptyContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters that fit it, and attaching is
    // left to the next step; with attachToParent false the caller must add getRoot() to a
    // container itself.
    View root = inflater.inflate(R.layout.include_empty_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeEmptyContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      // The root itself serves as linearLayoutEmpty, so both fields refer to the same object; a
      // root that is not a LinearLayout fails here with ClassCastException rather than with the
      // missing-view error.
      LinearLayout linearLayoutEmpty = (LinearLayout) rootView;

      id = R.id.textViewMsg;
      TextView textViewMsg = ViewBindings.findChildViewById(rootView, id);
      if (textViewMsg == null) {
        break missingId;
      }

      return new IncludeEmptyContainerBinding((LinearLayout) rootView, linearLayoutEmpty,
          textViewMsg);
    }
    // Reached only through a break, with id still holding R.id.textViewMsg, so the message ends in
    // <package>:id/textViewMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
