/*
 * Binds the include_empty_note layout, a LinearLayout root with two TextViews, emptyMsg and
 * emptyDetails. inflate builds the tree, and bind looks up both children in turn and stops at the
 * first one that is absent. It then returns a holder whose final fields keep these references for
 * its lifetime.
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

public final class IncludeEmptyNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyDetails;

  @NonNull
  public final TextView emptyMsg;

  @NonNull
  public final LinearLayout linearLayoutEmpty;

  private IncludeEmptyNoteBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyDetails,
      @NonNull TextView emptyMsg, @NonNull LinearLayout linearLayoutEmpty) {
    this.rootView = rootView;
    this.emptyDetails = emptyDetails;
    this.emptyMsg = emptyMsg;
    this.linearLayoutEmpty = linearLayoutEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeEmptyNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeEmptyNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout parameters from that
    // parent, while the explicit addView below does the adding.
    View root = inflater.inflate(R.layout.include_empty_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeEmptyNoteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      // emptyDetails is checked before emptyMsg, so if both are absent the exception names
      // emptyDetails.
      id = R.id.emptyDetails;
      TextView emptyDetails = ViewBindings.findChildViewById(rootView, id);
      if (emptyDetails == null) {
        break missingId;
      }

      id = R.id.emptyMsg;
      TextView emptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyMsg == null) {
        break missingId;
      }

      // linearLayoutEmpty is the root cast again rather than a child lookup, so it and getRoot()
      // return the same view.
      LinearLayout linearLayoutEmpty = (LinearLayout) rootView;

      return new IncludeEmptyNoteBinding((LinearLayout) rootView, emptyDetails, emptyMsg,
          linearLayoutEmpty);
    }
    // id is whichever lookup failed, e.g. R.id.emptyMsg when only the message view is missing,
    // giving a message ending in :id/emptyMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
