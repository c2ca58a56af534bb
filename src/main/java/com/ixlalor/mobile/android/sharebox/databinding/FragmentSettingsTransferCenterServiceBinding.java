/*
 * Wraps R.layout.fragment_settings_transfer_center_service and keeps its FrameLayout root as the
 * only reference. inflate loads the layout, and bind checks the root for null and casts it, since
 * there are no child views to look up.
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

public final class FragmentSettingsTransferCenterServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentSettingsTransferCenterServiceBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsTransferCenterServiceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsTransferCenterServiceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings_transfer_center_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsTransferCenterServiceBinding bind(@NonNull View rootView) {
    // The message is just the argument name, as there is no child ID to report.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root other than FrameLayout fails here with ClassCastException.
    return new FragmentSettingsTransferCenterServiceBinding((FrameLayout) rootView);
  }
}
