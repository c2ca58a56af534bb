/*
 * Binds the listitem_version row to a check box, an icon and two text views. The inflate methods
 * build the view tree and pass its root to bind, which can also be called on its own with an
 * existing view. bind resolves every required child in order and throws on the first absence. On
 * success the private constructor stores the root and each child in final fields for callers to
 * read.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ListitemVersionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxItem;

  @NonNull
  public final ImageView imageViewIcon;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewName;

  private ListitemVersionBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBoxItem,
      @NonNull ImageView imageViewIcon, @NonNull TextView textViewDetail,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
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

  /**
   * Inflates with no parent and leaves attaching to the caller, who must add getRoot() to a
   * container.
   */
  @NonNull
  public static ListitemVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false for the inflater, so it returns this layout's root. Passing
    // parent only supplies layout params for that root.
    View root = inflater.inflate(R.layout.listitem_version, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemVersionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The check box is looked up first. If it is missing, none of the other three views is
    // searched for, and the error names the check box's id.
    missingId: {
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

      // The layout's top element must be a LinearLayout for this cast.
      return new ListitemVersionBinding((LinearLayout) rootView, checkBoxItem, imageViewIcon,
          textViewDetail, textViewName);
    }
    // getResourceName turns the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
