/*
 * Gives typed access to the transfer center settings layout, whose FrameLayout root holds four
 * TransferCenterServiceView children. inflate loads R.layout.fragment_settings_transfer_center and
 * hands the root to bind. bind resolves the children by ID in field order and passes them to the
 * private constructor. If any child is absent, bind throws a NullPointerException whose message
 * carries the full name of the first missing ID.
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
import com.ixlalor.mobile.android.sharebox.ui.TransferCenterServiceView;

public final class FragmentSettingsTransferCenterBinding implements ViewBinding {
  /**
   * Typed FrameLayout, unlike the ScrollView roots of the other settings bindings here, so
   * getRoot() returns a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TransferCenterServiceView backgroundTransfer;

  @NonNull
  public final TransferCenterServiceView gallerySync;

  /**
   * The field and the ID are both spelled instantupload, all lower case, unlike the camelCase
   * names beside it.
   */
  @NonNull
  public final TransferCenterServiceView instantupload;

  /**
   * Bound from the ID item_sync; the field name differs from the ID only in case style.
   */
  @NonNull
  public final TransferCenterServiceView itemSync;

  private FragmentSettingsTransferCenterBinding(@NonNull FrameLayout rootView,
      @NonNull TransferCenterServiceView backgroundTransfer,
      @NonNull TransferCenterServiceView gallerySync,
      @NonNull TransferCenterServiceView instantupload,
      @NonNull TransferCenterServiceView itemSync) {
    this.rootView = rootView;
    this.backgroundTransfer = backgroundTransfer;
    this.gallerySync = gallerySync;
    this.instantupload = instantupload;
    this.itemSync = itemSync;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsTransferCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsTransferCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets the layout root; attaching to a given parent is done
    // just below.
    View root = inflater.inflate(R.layout.fragment_settings_transfer_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsTransferCenterBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    missingId: {
      id = R.id.backgroundTransfer;
      TransferCenterServiceView backgroundTransfer = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTransfer == null) {
        break missingId;
      }

      id = R.id.gallerySync;
      TransferCenterServiceView gallerySync = ViewBindings.findChildViewById(rootView, id);
      if (gallerySync == null) {
        break missingId;
      }

      id = R.id.instantupload;
      TransferCenterServiceView instantupload = ViewBindings.findChildViewById(rootView, id);
      if (instantupload == null) {
        break missingId;
      }

      // The last lookup uses item_sync. If only it is absent, the three earlier views are found
      // and then dropped, and the error names item_sync.
      id = R.id.item_sync;
      TransferCenterServiceView itemSync = ViewBindings.findChildViewById(rootView, id);
      if (itemSync == null) {
        break missingId;
      }

      // Casting to FrameLayout fails with ClassCastException if the layout root is another type,
      // after all four children were found.
      return new FragmentSettingsTransferCenterBinding((FrameLayout) rootView, backgroundTransfer,
          gallerySync, instantupload, itemSync);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
