/*
 * Binds the main item row of listitem_item, twelve required child views under a LinearLayout root:
 * a cancel ImageButton, a BorderedImageView, a CheckBox, creator, name and detail TextViews,
 * selection, multiple and sync-state ImageViews, an icon_switcher FrameLayout, a FastImageView
 * icon and an upload ProgressBar. inflate creates the row, and bind resolves each child in a fixed
 * order and gives up at the first one missing. The finished holder keeps every reference for as
 * long as it lives, so callers update the row through its fields without searching the tree again.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.BorderedImageView;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;

public final class ListitemItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonCancel;

  /**
   * buttonGoTo is typed as BorderedImageView, so the view with that id in the layout must be that
   * class or a subclass, or the assignment after the generic lookup throws ClassCastException.
   */
  @NonNull
  public final BorderedImageView buttonGoTo;

  @NonNull
  public final CheckBox checkBoxItem;

  @NonNull
  public final TextView creator;

  @NonNull
  public final ImageView iconSelected;

  @NonNull
  public final FrameLayout iconSwitcher;

  /**
   * Likewise imageViewIcon must be a FastImageView in this layout, even though the disk and menu
   * drawer rows bind an id of the same name as a plain ImageView.
   */
  @NonNull
  public final FastImageView imageViewIcon;

  @NonNull
  public final ImageView imageViewMultiple;

  @NonNull
  public final ImageView imageViewSyncState;

  @NonNull
  public final ProgressBar progressBarUpload;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewName;

  /**
   * All thirteen views, the root included, are stored as passed; nothing is checked here because
   * bind has already done that.
   */
  private ListitemItemBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonCancel,
      @NonNull BorderedImageView buttonGoTo, @NonNull CheckBox checkBoxItem,
      @NonNull TextView creator, @NonNull ImageView iconSelected,
      @NonNull FrameLayout iconSwitcher, @NonNull FastImageView imageViewIcon,
      @NonNull ImageView imageViewMultiple, @NonNull ImageView imageViewSyncState,
      @NonNull ProgressBar progressBarUpload, @NonNull TextView textViewDetail,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonGoTo = buttonGoTo;
    this.checkBoxItem = checkBoxItem;
    this.creator = creator;
    this.iconSelected = iconSelected;
    this.iconSwitcher = iconSwitcher;
    this.imageViewIcon = imageViewIcon;
    this.imageViewMultiple = imageViewMultiple;
    this.imageViewSyncState = imageViewSyncState;
    this.progressBarUpload = progressBarUpload;
    this.textViewDetail = textViewDetail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters suited to
    // parent; attaching, if requested, follows.
    View root = inflater.inflate(R.layout.listitem_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      // Order matters only for the error: the exception names the first absent id in this
      // sequence, so a row missing both buttonCancel and textViewName reports buttonCancel.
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

      id = R.id.checkBoxItem;
      CheckBox checkBoxItem = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxItem == null) {
        break missingId;
      }

      id = R.id.creator;
      TextView creator = ViewBindings.findChildViewById(rootView, id);
      if (creator == null) {
        break missingId;
      }

      // icon_selected and icon_switcher are the underscore resource names behind the fields
      // iconSelected and iconSwitcher.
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

      id = R.id.imageViewMultiple;
      ImageView imageViewMultiple = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMultiple == null) {
        break missingId;
      }

      id = R.id.imageViewSyncState;
      ImageView imageViewSyncState = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSyncState == null) {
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

      // Reached only when all twelve lookups have returned non-null views.
      return new ListitemItemBinding((LinearLayout) rootView, buttonCancel, buttonGoTo, checkBoxItem,
          creator, iconSelected, iconSwitcher, imageViewIcon, imageViewMultiple, imageViewSyncState,
          progressBarUpload, textViewDetail, textViewName);
    }
    // id now holds the failing id; R.id.progressBarUpload, for example, gives a message ending in
    // :id/progressBarUpload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
