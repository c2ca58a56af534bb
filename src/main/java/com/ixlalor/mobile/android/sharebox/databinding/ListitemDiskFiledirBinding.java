/*
 * Binds a file or directory row from listitem_disk_filedir: a LinearLayout root with a FrameLayout
 * cbx_container, a CheckBox, an icon ImageView and name and detail TextViews. inflate produces the
 * row, and bind finds all five children by id before building the holder, so a binding exists only
 * when every field is present. The fields are final and public, so the caller can keep one binding
 * per row view and use its views directly.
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

public final class ListitemDiskFiledirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cbxContainer;

  @NonNull
  public final CheckBox checkBoxItem;

  @NonNull
  public final ImageView imageViewIcon;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewName;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ListitemDiskFiledirBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cbxContainer, @NonNull CheckBox checkBoxItem,
      @NonNull ImageView imageViewIcon, @NonNull TextView textViewDetail,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.cbxContainer = cbxContainer;
    this.checkBoxItem = checkBoxItem;
    this.imageViewIcon = imageViewIcon;
    this.textViewDetail = textViewDetail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemDiskFiledirBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemDiskFiledirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but left unattached; the addView below attaches it when asked to.
    View root = inflater.inflate(R.layout.listitem_disk_filedir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemDiskFiledirBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      // The field cbxContainer maps to the resource id cbx_container, so a missing container is
      // reported under that underscore name.
      id = R.id.cbx_container;
      FrameLayout cbxContainer = ViewBindings.findChildViewById(rootView, id);
      if (cbxContainer == null) {
        break missingId;
      }

      // checkBoxItem is searched from the root, not from inside cbxContainer, so it is found
      // wherever it sits in the row's subtree.
      id = R.id.checkBoxItem;
      CheckBox checkBoxItem = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxItem == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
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

      return new ListitemDiskFiledirBinding((LinearLayout) rootView, cbxContainer, checkBoxItem,
          imageViewIcon, textViewDetail, textViewName);
    }
    // For a row lacking textViewName, id is R.id.textViewName here and the message ends in
    // :id/textViewName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
