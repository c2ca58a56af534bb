/*
 * Binds the popupcontent_link layout, a RelativeLayout root holding an ImageView and a TextView
 * found by ID. inflate creates the view tree and hands it to bind. bind looks up each child in
 * turn and either builds the binding or reports the first ID it could not find.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class PopupcontentLinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageViewLink;

  @NonNull
  public final TextView textViewLink;

  private PopupcontentLinkBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageViewLink, @NonNull TextView textViewLink) {
    this.rootView = rootView;
    this.imageViewLink = imageViewLink;
    this.textViewLink = textViewLink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupcontentLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupcontentLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popupcontent_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupcontentLinkBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as an early exit. Any missing child breaks out with id still holding
    // the ID that failed, and the code after the block turns that ID into a resource name for the
    // exception message.
    missingId: {
      id = R.id.imageViewLink;
      ImageView imageViewLink = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLink == null) {
        break missingId;
      }

      id = R.id.textViewLink;
      TextView textViewLink = ViewBindings.findChildViewById(rootView, id);
      if (textViewLink == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a RelativeLayout.
      return new PopupcontentLinkBinding((RelativeLayout) rootView, imageViewLink, textViewLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
