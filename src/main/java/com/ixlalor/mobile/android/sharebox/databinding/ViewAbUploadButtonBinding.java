/*
 * Binds the view_ab_upload_button layout, a FrameLayout root that doubles as actionbarDone, plus a
 * TextView child named text. inflate builds the view tree and passes it to bind. bind looks up
 * text and either returns the binding or throws with the missing ID's name.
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

public final class ViewAbUploadButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionbarDone;

  @NonNull
  public final TextView text;

  private ViewAbUploadButtonBinding(@NonNull FrameLayout rootView,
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
  public static ViewAbUploadButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAbUploadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view explicitly, so the same bind path runs
    // whether or not the caller wants the view attached.
    View root = inflater.inflate(R.layout.view_ab_upload_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAbUploadButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // actionbarDone aliases the root rather than a child view, so only text can trigger the
      // missing-ID path.
      FrameLayout actionbarDone = (FrameLayout) rootView;

      return new ViewAbUploadButtonBinding((FrameLayout) rootView, actionbarDone, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
