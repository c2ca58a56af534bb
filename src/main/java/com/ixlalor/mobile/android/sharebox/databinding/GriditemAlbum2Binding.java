/*
 * Wraps the griditem_album2 layout in typed references. Its CheckableFrameLayout root holds a
 * FastImageView thumbnail, three text views and a BannerView overlay. Both inflate overloads pass
 * the root to bind. bind looks up all five views in a fixed order and throws a
 * NullPointerException naming the first missing one. A returned instance therefore holds no null
 * fields.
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
import com.ixlalor.mobile.android.sharebox.ui.BannerView;
import com.ixlalor.mobile.android.sharebox.ui.ext.CheckableFrameLayout;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;

public final class GriditemAlbum2Binding implements ViewBinding {
  /**
   * Typed as CheckableFrameLayout so getRoot hands callers the checkable root without a cast.
   */
  @NonNull
  private final CheckableFrameLayout rootView;

  @NonNull
  public final FastImageView imageViewThumbnail;

  @NonNull
  public final TextView textViewImageCount;

  @NonNull
  public final TextView textViewName;

  @NonNull
  public final TextView textViewVideoCount;

  @NonNull
  public final BannerView viewBannerOverlay;

  private GriditemAlbum2Binding(@NonNull CheckableFrameLayout rootView,
      @NonNull FastImageView imageViewThumbnail, @NonNull TextView textViewImageCount,
      @NonNull TextView textViewName, @NonNull TextView textViewVideoCount,
      @NonNull BannerView viewBannerOverlay) {
    this.rootView = rootView;
    this.imageViewThumbnail = imageViewThumbnail;
    this.textViewImageCount = textViewImageCount;
    this.textViewName = textViewName;
    this.textViewVideoCount = textViewVideoCount;
    this.viewBannerOverlay = viewBannerOverlay;
  }

  @Override
  @NonNull
  public CheckableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemAlbum2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemAlbum2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is attached below only on request, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.griditem_album2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemAlbum2Binding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // The first failed lookup breaks out. For example, with textViewName and viewBannerOverlay
    // both missing, id still holds textViewName's ID, so only that view is reported.
    missingId: {
      id = R.id.imageViewThumbnail;
      FastImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      id = R.id.textViewImageCount;
      TextView textViewImageCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageCount == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      id = R.id.textViewVideoCount;
      TextView textViewVideoCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideoCount == null) {
        break missingId;
      }

      id = R.id.viewBannerOverlay;
      BannerView viewBannerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewBannerOverlay == null) {
        break missingId;
      }

      // The cast needs the bound root to be a CheckableFrameLayout; it runs only after all five
      // views are found.
      return new GriditemAlbum2Binding((CheckableFrameLayout) rootView, imageViewThumbnail,
          textViewImageCount, textViewName, textViewVideoCount, viewBannerOverlay);
    }
    // getResourceName turns the int id into a name such as package:id/textViewName for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
