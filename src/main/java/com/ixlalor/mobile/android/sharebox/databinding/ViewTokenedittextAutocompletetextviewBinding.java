/*
 * Wraps a layout whose root is itself an AutoCompleteTextView, so there are no children to look
 * up. inflate creates that view, optionally adds it to a parent, and bind casts the root into this
 * binding.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewTokenedittextAutocompletetextviewBinding implements ViewBinding {
  @NonNull
  private final AutoCompleteTextView rootView;

  private ViewTokenedittextAutocompletetextviewBinding(@NonNull AutoCompleteTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AutoCompleteTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTokenedittextAutocompletetextviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Returns a detached view with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTokenedittextAutocompletetextviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, a non-null parent only supplies layout params, and the manual addView attaches
    // it afterwards. The root handed to bind is therefore the AutoCompleteTextView, not the
    // parent. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_tokenedittext_autocompletetextview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTokenedittextAutocompletetextviewBinding bind(@NonNull View rootView) {
    // Without a child lookup, nothing else would fail on null, so the check gives a clear named
    // exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the view is not an AutoCompleteTextView.
    return new ViewTokenedittextAutocompletetextviewBinding((AutoCompleteTextView) rootView);
  }
}
