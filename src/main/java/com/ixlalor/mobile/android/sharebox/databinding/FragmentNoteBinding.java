/*
 * Binds the fragment_note layout to a notes view, a HackySwipeRefreshLayout and an optional
 * current-context text. gridViewNotes and swipeRefresh are required and checked in that order,
 * while textViewCurrentContext is stored even when its lookup returns null.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;

public final class FragmentNoteBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Declared as a plain View, so any view type carrying this id satisfies bind.
   */
  @NonNull
  public final View gridViewNotes;

  @NonNull
  public final HackySwipeRefreshLayout swipeRefresh;

  @Nullable
  public final TextView textViewCurrentContext;

  private FragmentNoteBinding(@NonNull View rootView, @NonNull View gridViewNotes,
      @NonNull HackySwipeRefreshLayout swipeRefresh,
      @Nullable TextView textViewCurrentContext) {
    this.rootView = rootView;
    this.gridViewNotes = gridViewNotes;
    this.swipeRefresh = swipeRefresh;
    this.textViewCurrentContext = textViewCurrentContext;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. When attachToParent is true, the branch below adds the
    // root and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gridViewNotes;
      View gridViewNotes = ViewBindings.findChildViewById(rootView, id);
      if (gridViewNotes == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      HackySwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // This view is optional: a null result neither breaks out nor changes id, so the binding is
      // still built.
      TextView textViewCurrentContext =
          ViewBindings.findChildViewById(rootView, R.id.textViewCurrentContext);

      return new FragmentNoteBinding(rootView, gridViewNotes, swipeRefresh, textViewCurrentContext);
    }
    // For example, with gridViewNotes present and swipeRefresh missing, id is R.id.swipeRefresh
    // and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
