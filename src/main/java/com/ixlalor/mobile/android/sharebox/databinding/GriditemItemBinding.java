/*
 * Holds typed references to the eleven child views of the griditem_item layout, whose root is a
 * CheckableFrameLayout, so callers can set them without repeated id lookups. Both inflate
 * overloads build the view tree and pass its root to bind. bind can also wrap a tree that was
 * inflated elsewhere. The constructor is private, so every instance comes from bind and exists
 * only after all eleven children were found.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.BorderedImageView;
import com.ixlalor.mobile.android.sharebox.ui.ext.CheckableFrameLayout;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;

public final class GriditemItemBinding implements ViewBinding {
  /**
   * Root of the item, kept private and returned by getRoot with its concrete type so callers need
   * no cast.
   */
  @NonNull
  private final CheckableFrameLayout rootView;

  /**
   * Each public field is final and set once, so a holder always points at the views of the tree it
   * was bound to.
   */
  @NonNull
  public final ImageButton buttonCancel;

  @NonNull
  public final BorderedImageView buttonGoTo;

  @NonNull
  public final TextView creator;

  @NonNull
  public final ImageView iconSelected;

  @NonNull
  public final FrameLayout iconSwitcher;

  @NonNull
  public final FastImageView imageViewIcon;

  @NonNull
  public final ImageView imageViewSync;

  @NonNull
  public final ImageView imageViewVersion;

  @NonNull
  public final ProgressBar progressBarUpload;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewName;

  /**
   * Only stores its arguments; the lookups and null checks that make them non-null happen in bind.
   */
  private GriditemItemBinding(@NonNull CheckableFrameLayout rootView,
      @NonNull ImageButton buttonCancel, @NonNull BorderedImageView buttonGoTo,
      @NonNull TextView creator, @NonNull ImageView iconSelected, @NonNull FrameLayout iconSwitcher,
      @NonNull FastImageView imageViewIcon, @NonNull ImageView imageViewSync,
      @NonNull ImageView imageViewVersion, @NonNull ProgressBar progressBarUpload,
      @NonNull TextView textViewDetail, @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonGoTo = buttonGoTo;
    this.creator = creator;
    this.iconSelected = iconSelected;
    this.iconSwitcher = iconSwitcher;
    this.imageViewIcon = imageViewIcon;
    this.imageViewSync = imageViewSync;
    this.imageViewVersion = imageViewVersion;
    this.progressBarUpload = progressBarUpload;
    this.textViewDetail = textViewDetail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public CheckableFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_* attributes are not resolved against any
   * container and the root stays detached.
   */
  @NonNull
  public static GriditemItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the parent is used only to build the root's layout params; attaching
    // is left to the addView below. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.griditem_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child throws only once the root is already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static GriditemItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Any break out of this labeled block skips the return and reaches the exception, with id
    // still holding the id that failed.
    missingId: {
      id = R.id.buttonCancel;
      ImageButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonGoTo;
      BorderedImageView buttonGoTo = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoTo == null) {
        break missingId;
      }

      // For example, if buttonCancel and buttonGoTo are found but creator is not, id stays
      // R.id.creator and the message ends with that entry's name.
      id = R.id.creator;
      TextView creator = ViewBindings.findChildViewById(rootView, id);
      if (creator == null) {
        break missingId;
      }

      id = R.id.icon_selected;
      ImageView iconSelected = ViewBindings.findChildViewById(rootView, id);
      if (iconSelected == null) {
        break missingId;
      }

      id = R.id.icon_switcher;
      FrameLayout iconSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (iconSwitcher == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      FastImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
        break missingId;
      }

      id = R.id.imageViewSync;
      ImageView imageViewSync = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSync == null) {
        break missingId;
      }

      id = R.id.imageViewVersion;
      ImageView imageViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVersion == null) {
        break missingId;
      }

      id = R.id.progressBarUpload;
      ProgressBar progressBarUpload = ViewBindings.findChildViewById(rootView, id);
      if (progressBarUpload == null) {
        break missingId;
      }

      id = R.id.textViewDetail;
      TextView textViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (textViewDetail == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // The cast runs only after every child is found; a root that is not a CheckableFrameLayout
      // fails here with a ClassCastException.
      return new GriditemItemBinding((CheckableFrameLayout) rootView, buttonCancel, buttonGoTo,
          creator, iconSelected, iconSwitcher, imageViewIcon, imageViewSync, imageViewVersion,
          progressBarUpload, textViewDetail, textViewName);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
