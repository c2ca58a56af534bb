/*
 * Wraps a layout whose root is a single EditText, with no children to look up. inflate builds the
 * view, attaches it only on request, and bind casts that root into the binding.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewTokenedittextEdittextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private ViewTokenedittextEdittextBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTokenedittextEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached view, no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTokenedittextEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the EditText as the root that bind
    // receives. A parent is required only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_tokenedittext_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTokenedittextEdittextBinding bind(@NonNull View rootView) {
    // This is the only null guard, since bind does no child lookup that would catch a null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the root is not an EditText.
    return new ViewTokenedittextEdittextBinding((EditText) rootView);
  }
}
