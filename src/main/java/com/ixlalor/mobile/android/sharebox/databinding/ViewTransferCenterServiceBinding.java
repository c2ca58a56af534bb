/*
 * Binds the view_transfer_center_service layout: a cancel button of the app's BorderedImageButton
 * type, an icon, a progress bar, and progressText and title text views. inflate puts the layout's
 * views into the caller's parent and binds that parent as the root. bind looks up the five IDs in
 * a fixed order and constructs the binding only when all are present; otherwise it throws naming
 * the first missing one.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.BorderedImageButton;

import java.util.Objects;

public final class ViewTransferCenterServiceBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The view with ID buttonCancel must be a BorderedImageButton, or the assignment in bind throws
   * a ClassCastException.
   */
  @NonNull
  public final BorderedImageButton buttonCancel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView title;

  private ViewTransferCenterServiceBinding(@NonNull View rootView,
      @NonNull BorderedImageButton buttonCancel, @NonNull ImageView icon,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.icon = icon;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTransferCenterServiceBinding bind(@NonNull View rootView) {
    // Lookup order is buttonCancel, icon, progressBar, progressText, title. The first null leaves
    // its ID here, so a layout missing both icon and title reports icon.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      BorderedImageButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All five checks have passed by this point, so each reference is non-null.
      return new ViewTransferCenterServiceBinding(rootView, buttonCancel, icon, progressBar,
          progressText, title);
    }
    // Only a break reaches this; the resource name of id makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewTransferCenterServiceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated children exist only inside parent, and parent is what bind receives, so null is
    // rejected before inflating.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_transfer_center_service, parent);
    return bind(parent);
  }
}
