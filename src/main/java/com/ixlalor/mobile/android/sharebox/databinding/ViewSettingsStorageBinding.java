/*
 * Binds six children of view_settings_storage: a ProgressBar called storage, the storage_max and
 * storage_used text views, and three legend text views. inflate adds the layout's views to the
 * caller's parent and binds that parent as the root. bind resolves the six IDs in a fixed order
 * and builds the binding only when every one is found. Field names are camelCase versions of the
 * snake_case IDs, for example legend_bin becomes legendBin.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

public final class ViewSettingsStorageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView legendAvailable;

  @NonNull
  public final TextView legendBin;

  @NonNull
  public final TextView legendUsed;

  /**
   * Despite the plain name, this is the ProgressBar; storageMax and storageUsed are the text views
   * next to it.
   */
  @NonNull
  public final ProgressBar storage;

  @NonNull
  public final TextView storageMax;

  @NonNull
  public final TextView storageUsed;

  private ViewSettingsStorageBinding(@NonNull View rootView, @NonNull TextView legendAvailable,
      @NonNull TextView legendBin, @NonNull TextView legendUsed, @NonNull ProgressBar storage,
      @NonNull TextView storageMax, @NonNull TextView storageUsed) {
    this.rootView = rootView;
    this.legendAvailable = legendAvailable;
    this.legendBin = legendBin;
    this.legendUsed = legendUsed;
    this.storage = storage;
    this.storageMax = storageMax;
    this.storageUsed = storageUsed;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsStorageBinding bind(@NonNull View rootView) {
    // Lookup order is legend_available, legend_bin, legend_used, storage, storage_max,
    // storage_used. The first null decides the message, so if both storage and storage_max are
    // missing, only storage is reported.
    int id;
    missingId: {
      id = R.id.legend_available;
      TextView legendAvailable = ViewBindings.findChildViewById(rootView, id);
      if (legendAvailable == null) {
        break missingId;
      }

      id = R.id.legend_bin;
      TextView legendBin = ViewBindings.findChildViewById(rootView, id);
      if (legendBin == null) {
        break missingId;
      }

      id = R.id.legend_used;
      TextView legendUsed = ViewBindings.findChildViewById(rootView, id);
      if (legendUsed == null) {
        break missingId;
      }

      id = R.id.storage;
      ProgressBar storage = ViewBindings.findChildViewById(rootView, id);
      if (storage == null) {
        break missingId;
      }

      id = R.id.storage_max;
      TextView storageMax = ViewBindings.findChildViewById(rootView, id);
      if (storageMax == null) {
        break missingId;
      }

      id = R.id.storage_used;
      TextView storageUsed = ViewBindings.findChildViewById(rootView, id);
      if (storageUsed == null) {
        break missingId;
      }

      // Reached only after all six checks pass, so every argument is non-null.
      return new ViewSettingsStorageBinding(rootView, legendAvailable, legendBin, legendUsed,
          storage, storageMax, storageUsed);
    }
    // Only a break leads here; getResourceName converts the failed ID into its name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsStorageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout's views become children of parent, and parent is then bound as the root, so null
    // is refused up front.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_settings_storage, parent);
    return bind(parent);
  }
}
