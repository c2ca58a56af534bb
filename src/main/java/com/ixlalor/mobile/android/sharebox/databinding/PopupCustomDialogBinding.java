/*
 * Binds the popup_custom_dialog layout to its two action buttons, a title and a message text view,
 * and several LinearLayout containers. The inflate methods create the tree and pass its root to
 * bind. bind looks up six children by id and throws on the first one it cannot find. The popup
 * container is not looked up, because it is the root view itself. After construction all fields
 * are final, and callers read them directly.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class PopupCustomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAction1;

  @NonNull
  public final Button buttonAction2;

  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final LinearLayout linearLayoutContent;

  /**
   * Holds the same object as rootView, because bind assigns the root to it instead of searching
   * for a child.
   */
  @NonNull
  public final LinearLayout linearLayoutPopup;

  @NonNull
  public final LinearLayout linearLayoutView;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  private PopupCustomDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonAction1, @NonNull Button buttonAction2,
      @NonNull LinearLayout linearLayoutButtons, @NonNull LinearLayout linearLayoutContent,
      @NonNull LinearLayout linearLayoutPopup, @NonNull LinearLayout linearLayoutView,
      @NonNull TextView textViewMessage, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonAction1 = buttonAction1;
    this.buttonAction2 = buttonAction2;
    this.linearLayoutButtons = linearLayoutButtons;
    this.linearLayoutContent = linearLayoutContent;
    this.linearLayoutPopup = linearLayoutPopup;
    this.linearLayoutView = linearLayoutView;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller places getRoot() in a container.
   */
  @NonNull
  public static PopupCustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns this layout's root. The parent, if
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.popup_custom_dialog, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCustomDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The six lookups run in this order, and the first one that fails ends the block. For example,
    // a missing buttonAction2 means none of the later containers or text views is checked, and the
    // message names buttonAction2's resource.
    missingId: {
      id = R.id.buttonAction1;
      Button buttonAction1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction1 == null) {
        break missingId;
      }

      id = R.id.buttonAction2;
      Button buttonAction2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction2 == null) {
        break missingId;
      }

      id = R.id.linearLayoutButtons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      // The root itself is the popup container, so this step has no lookup and cannot fail. id is
      // left as it was, and it is reassigned before the next check.
      LinearLayout linearLayoutPopup = (LinearLayout) rootView;

      id = R.id.linearLayoutView;
      LinearLayout linearLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutView == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // rootView is passed both as the root and as linearLayoutPopup, so getRoot() and that field
      // return the same view.
      return new PopupCustomDialogBinding((LinearLayout) rootView, buttonAction1, buttonAction2,
          linearLayoutButtons, linearLayoutContent, linearLayoutPopup, linearLayoutView,
          textViewMessage, textViewTitle);
    }
    // The id that failed is turned into its resource name, so the exception identifies which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
