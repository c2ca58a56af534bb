/*
 * Binds the view_ab_move_discard layout and exposes only its LinearLayout root, with no child
 * views. Both inflate overloads go through bind, which rejects a null view and casts it, throwing
 * ClassCastException if the root is some other type.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewAbMoveDiscardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewAbMoveDiscardBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAbMoveDiscardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAbMoveDiscardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater take layout parameters from it without
    // attaching. When the caller asks for attaching, it happens once, through addView.
    View root = inflater.inflate(R.layout.view_ab_move_discard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAbMoveDiscardBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewAbMoveDiscardBinding((LinearLayout) rootView);
  }
}
