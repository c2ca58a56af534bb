/*
 * Binds the view_ab_move_button layout, a FrameLayout root that also serves as actionbarDone, plus
 * a TextView child found by ID. inflate builds the tree and passes it to bind. If the text child
 * is absent, bind fails with that ID's resource name.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ViewAbMoveButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionbarDone;

  @NonNull
  public final TextView text;

  private ViewAbMoveButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionbarDone, @NonNull TextView text) {
    this.rootView = rootView;
    this.actionbarDone = actionbarDone;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAbMoveButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAbMoveButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ab_move_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAbMoveButtonBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is looked up. If it is missing, break leaves id set to R.id.text, so the
    // message below names that ID.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // actionbarDone is the root itself rather than a child, so it needs no lookup and can never
      // be missing. It and getRoot return the same object.
      FrameLayout actionbarDone = (FrameLayout) rootView;

      return new ViewAbMoveButtonBinding((FrameLayout) rootView, actionbarDone, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
