/*
 * Binds a layout whose FrameLayout root holds a ListView and a TextView with id empty. inflate
 * builds the tree from R.layout.activity_share_recipients and passes it to bind. bind finds both
 * children and throws a NullPointerException naming the first missing id, so a returned binding
 * has both fields set.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ActivityShareRecipientsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listViewRecipients;

  private ActivityShareRecipientsBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
      @NonNull ListView listViewRecipients) {
    this.rootView = rootView;
    this.empty = empty;
    this.listViewRecipients = listViewRecipients;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareRecipientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout parameters; the view is added below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_share_recipients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareRecipientsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // empty is looked up before listViewRecipients, so if both are absent the error names empty.
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.listViewRecipients;
      ListView listViewRecipients = ViewBindings.findChildViewById(rootView, id);
      if (listViewRecipients == null) {
        break missingId;
      }

      // The root cast runs last: a root that is not a FrameLayout throws ClassCastException here,
      // after both children were found.
      return new ActivityShareRecipientsBinding((FrameLayout) rootView, empty, listViewRecipients);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
