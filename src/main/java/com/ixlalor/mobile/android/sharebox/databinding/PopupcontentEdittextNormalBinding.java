/*
 * Wraps the inflated popupcontent_edittext_normal layout, whose root is itself an EditText, so
 * callers reach the field through getRoot. Both inflate overloads go through bind, which only
 * rejects null and casts, because no child view is looked up by ID.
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

public final class PopupcontentEdittextNormalBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private PopupcontentEdittextNormalBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupcontentEdittextNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupcontentEdittextNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but false for attaching, so the parent only supplies layout parameters and
    // the explicit addView below does any attaching.
    View root = inflater.inflate(R.layout.popupcontent_edittext_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupcontentEdittextNormalBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not an EditText.
    return new PopupcontentEdittextNormalBinding((EditText) rootView);
  }
}
