/*
 * Holds typed references to the seven child views of the griditem_localgallery_item layout, whose
 * root is a plain FrameLayout. The inflate overloads build the tree and hand its root to bind.
 * bind resolves every child and only then calls the private constructor, so an instance never
 * holds an unset view. bind may also be given a tree inflated by other code, as long as it
 * contains all seven ids.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class GriditemLocalgalleryItemBinding implements ViewBinding {
  /**
   * Returned by getRoot as a FrameLayout; callers add or recycle this view, not the binding.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkBoxSelect;

  @NonNull
  public final ImageView imageViewIcon;

  @NonNull
  public final ImageView imageViewIsVideo;

  @NonNull
  public final ImageView imageViewPhoto;

  @NonNull
  public final LinearLayout linearLayoutSelect;

  @NonNull
  public final TextView textViewCount;

  @NonNull
  public final TextView textViewName;

  /**
   * Plain assignment; bind is the only caller and has already null-checked every argument.
   */
  private GriditemLocalgalleryItemBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox checkBoxSelect, @NonNull ImageView imageViewIcon,
      @NonNull ImageView imageViewIsVideo, @NonNull ImageView imageViewPhoto,
      @NonNull LinearLayout linearLayoutSelect, @NonNull TextView textViewCount,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.checkBoxSelect = checkBoxSelect;
    this.imageViewIcon = imageViewIcon;
    this.imageViewIsVideo = imageViewIsVideo;
    this.imageViewPhoto = imageViewPhoto;
    this.linearLayoutSelect = linearLayoutSelect;
    this.textViewCount = textViewCount;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_* attributes are dropped and the caller must attach
   * the view itself.
   */
  @NonNull
  public static GriditemLocalgalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemLocalgalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the explicit addView below does the
    // attaching only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.griditem_localgallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemLocalgalleryItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break from any lookup jumps past the return to the exception below, carrying the id of the
    // view that was not found.
    missingId: {
      id = R.id.checkBoxSelect;
      CheckBox checkBoxSelect = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelect == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
        break missingId;
      }

      id = R.id.imageViewIsVideo;
      ImageView imageViewIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIsVideo == null) {
        break missingId;
      }

      id = R.id.imageViewPhoto;
      ImageView imageViewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhoto == null) {
        break missingId;
      }

      id = R.id.linearLayoutSelect;
      LinearLayout linearLayoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSelect == null) {
        break missingId;
      }

      id = R.id.textViewCount;
      TextView textViewCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewCount == null) {
        break missingId;
      }

      // If every view but textViewName is present, id is R.id.textViewName here and the thrown
      // message names that entry.
      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // Casting the root happens last, so a missing child is reported before a wrong root type
      // would raise a ClassCastException.
      return new GriditemLocalgalleryItemBinding((FrameLayout) rootView, checkBoxSelect,
          imageViewIcon, imageViewIsVideo, imageViewPhoto, linearLayoutSelect, textViewCount,
          textViewName);
    }
    // Converts the int id into its resource name so the exception text shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
