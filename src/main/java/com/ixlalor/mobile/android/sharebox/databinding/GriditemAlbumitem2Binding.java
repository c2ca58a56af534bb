/*
 * Wraps the griditem_albumitem2 layout in typed references: a CheckableFrameLayout root holding a
 * FastImageView thumbnail and a text view. Both inflate overloads end in bind. bind requires both
 * child views and throws a NullPointerException naming the first one missing. The instance is
 * immutable and holds only these references.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.CheckableFrameLayout;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;

public final class GriditemAlbumitem2Binding implements ViewBinding {
  @NonNull
  private final CheckableFrameLayout rootView;

  @NonNull
  public final FastImageView imageViewThumbnail;

  @NonNull
  public final TextView textViewIsVideo;

  private GriditemAlbumitem2Binding(@NonNull CheckableFrameLayout rootView,
      @NonNull FastImageView imageViewThumbnail, @NonNull TextView textViewIsVideo) {
    this.rootView = rootView;
    this.imageViewThumbnail = imageViewThumbnail;
    this.textViewIsVideo = textViewIsVideo;
  }

  @Override
  @NonNull
  public CheckableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemAlbumitem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemAlbumitem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent supplies only layout params; the attach below
    // depends on the flag and then needs a non-null parent.
    View root = inflater.inflate(R.layout.griditem_albumitem2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemAlbumitem2Binding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // The thumbnail is checked before textViewIsVideo, so it is the one named when both are
    // missing.
    missingId: {
      id = R.id.imageViewThumbnail;
      FastImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      id = R.id.textViewIsVideo;
      TextView textViewIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (textViewIsVideo == null) {
        break missingId;
      }

      // The cast requires a CheckableFrameLayout root; any other type throws ClassCastException
      // after the lookups succeed.
      return new GriditemAlbumitem2Binding((CheckableFrameLayout) rootView, imageViewThumbnail,
          textViewIsVideo);
    }
    // Reached only through a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
