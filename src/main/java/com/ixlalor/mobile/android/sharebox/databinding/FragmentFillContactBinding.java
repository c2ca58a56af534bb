/*
 * Binds the fragment_fill_contact layout, rooted in a FrameLayout, to its contact list and the
 * scroll view around it. Both children are required: bind looks up linearListViewContacts, then
 * scrollViewContacts, and throws naming the first one absent.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.linearlistview.LinearListView;
import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentFillContactBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearListView linearListViewContacts;

  @NonNull
  public final ScrollView scrollViewContacts;

  private FragmentFillContactBinding(@NonNull FrameLayout rootView,
      @NonNull LinearListView linearListViewContacts, @NonNull ScrollView scrollViewContacts) {
    this.rootView = rootView;
    this.linearListViewContacts = linearListViewContacts;
    this.scrollViewContacts = scrollViewContacts;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFillContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFillContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes layout params here. The root joins it below when attachToParent
    // is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fill_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFillContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id must be updated before each lookup; otherwise a missing scrollViewContacts would be
      // reported under the id of linearListViewContacts.
      id = R.id.linearListViewContacts;
      LinearListView linearListViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (linearListViewContacts == null) {
        break missingId;
      }

      id = R.id.scrollViewContacts;
      ScrollView scrollViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContacts == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout, matching the return type of getRoot; any other
      // root type throws ClassCastException.
      return new FragmentFillContactBinding((FrameLayout) rootView, linearListViewContacts,
          scrollViewContacts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
