/*
 * Binds the view_ab_transfer_center layout, a FrameLayout root holding a BadgeImageButton child
 * found by ID. inflate creates the tree and hands it to bind, which builds the binding once the
 * button is found.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.BadgeImageButton;

public final class ViewAbTransferCenterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BadgeImageButton btn;

  private ViewAbTransferCenterBinding(@NonNull FrameLayout rootView,
      @NonNull BadgeImageButton btn) {
    this.rootView = rootView;
    this.btn = btn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAbTransferCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAbTransferCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ab_transfer_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAbTransferCenterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn;
      // The result type is inferred from the assignment. A view with this ID that is not a
      // BadgeImageButton therefore fails here with ClassCastException instead of taking the
      // missing-ID path.
      BadgeImageButton btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      return new ViewAbTransferCenterBinding((FrameLayout) rootView, btn);
    }
    // If the button is missing, getResourceName turns the numeric ID into its readable
    // package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
