/*
 * Binds the listitem_transfercenterservice_item layout, whose root is a SettingsView, to a cancel
 * button, an icon, a progress bar and a name text view. The inflate methods create the tree and
 * pass its root to bind. bind finds each of the four children by id and throws on the first one it
 * cannot find. Otherwise it builds the holder, whose final fields callers read directly. getRoot
 * returns the SettingsView type, so callers need no cast to use that view's own methods.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.BorderedImageButton;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsView;

public final class ListitemTransfercenterserviceItemBinding implements ViewBinding {
  /**
   * Typed as SettingsView, unlike a plain layout root, because the layout's top element is that
   * view class.
   */
  @NonNull
  private final SettingsView rootView;

  @NonNull
  public final BorderedImageButton buttonCancel;

  @NonNull
  public final FastImageView imageViewIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewName;

  private ListitemTransfercenterserviceItemBinding(@NonNull SettingsView rootView,
      @NonNull BorderedImageButton buttonCancel, @NonNull FastImageView imageViewIcon,
      @NonNull ProgressBar progressBar, @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.imageViewIcon = imageViewIcon;
    this.progressBar = progressBar;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public SettingsView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, which leaves placement of getRoot() to the
   * caller.
   */
  @NonNull
  public static ListitemTransfercenterserviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTransfercenterserviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so the returned view is this layout's root.
    // Attaching is handled in the branch below.
    View root = inflater.inflate(R.layout.listitem_transfercenterservice_item, parent, false);
    // A null parent with attachToParent true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTransfercenterserviceItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The children are checked in this order. If, say, progressBar is missing, textViewName is
    // never looked up, and the exception names the progress bar's resource.
    missingId: {
      id = R.id.buttonCancel;
      BorderedImageButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      FastImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // This cast requires the inflated root to be a SettingsView; any other root type throws
      // ClassCastException here.
      return new ListitemTransfercenterserviceItemBinding((SettingsView) rootView, buttonCancel,
          imageViewIcon, progressBar, textViewName);
    }
    // The resource name of the id that failed is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
