/*
 * Binds the listitem_share_recipient row to a delete button and three text views, labelled access,
 * detail and name. inflate creates the view tree, optionally adds it to a parent, and passes it to
 * bind. bind resolves all four children or throws. On success the private constructor stores the
 * root and the children in final fields that callers read directly.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ListitemShareRecipientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final TextView textViewAccess;

  @NonNull
  public final TextView textViewDetail;

  @NonNull
  public final TextView textViewName;

  private ListitemShareRecipientBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonDelete, @NonNull TextView textViewAccess,
      @NonNull TextView textViewDetail, @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.textViewAccess = textViewAccess;
    this.textViewDetail = textViewDetail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the returned root still has to be placed in
   * a container.
   */
  @NonNull
  public static ListitemShareRecipientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemShareRecipientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, which keeps the returned view equal to this layout's
    // root. Attaching happens only in the check that follows.
    View root = inflater.inflate(R.layout.listitem_share_recipient, parent, false);
    // If attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemShareRecipientBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The four lookups run in a fixed order. For example, if textViewAccess is missing,
    // textViewDetail and textViewName are never looked up, and the message names the access view's
    // resource.
    missingId: {
      id = R.id.buttonDelete;
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.textViewAccess;
      TextView textViewAccess = ViewBindings.findChildViewById(rootView, id);
      if (textViewAccess == null) {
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

      // The root is cast to LinearLayout, so the layout's top element has to be one.
      return new ListitemShareRecipientBinding((LinearLayout) rootView, buttonDelete, textViewAccess,
          textViewDetail, textViewName);
    }
    // getResourceName converts the id that failed into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
