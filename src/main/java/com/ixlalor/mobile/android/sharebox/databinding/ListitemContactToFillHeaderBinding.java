/*
 * Binds the listitem_contact_to_fill_header layout, whose root is a single UnderlineTextView with
 * no children to look up. bind casts the root and stores it twice, once as rootView and once as
 * text.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.UnderlineTextView;

public final class ListitemContactToFillHeaderBinding implements ViewBinding {
  @NonNull
  private final UnderlineTextView rootView;

  @NonNull
  public final UnderlineTextView text;

  private ListitemContactToFillHeaderBinding(@NonNull UnderlineTextView rootView,
      @NonNull UnderlineTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public UnderlineTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemContactToFillHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemContactToFillHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_contact_to_fill_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemContactToFillHeaderBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path, so a null root is rejected up front with
    // an exception whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text and getRoot() are the same object, and a root of any other view class fails here with
    // ClassCastException.
    UnderlineTextView text = (UnderlineTextView) rootView;

    return new ListitemContactToFillHeaderBinding((UnderlineTextView) rootView, text);
  }
}
