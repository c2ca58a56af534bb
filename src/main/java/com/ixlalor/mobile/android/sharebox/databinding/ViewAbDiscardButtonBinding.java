/*
 * Binds the view_ab_discard_button layout, whose root FrameLayout is exposed twice, once through
 * getRoot and once as actionbarDiscard. bind only rejects null and casts, because no child is
 * looked up by ID.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewAbDiscardButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionbarDiscard;

  private ViewAbDiscardButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionbarDiscard) {
    this.rootView = rootView;
    this.actionbarDiscard = actionbarDiscard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAbDiscardButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAbDiscardButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ab_discard_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAbDiscardButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself serves as actionbarDiscard, so both fields refer to the same FrameLayout,
    // and a listener set through one applies to the other.
    FrameLayout actionbarDiscard = (FrameLayout) rootView;

    // Throws ClassCastException if the root is not a FrameLayout.
    return new ViewAbDiscardButtonBinding((FrameLayout) rootView, actionbarDiscard);
  }
}
