/*
 * Wraps the fragment_uploadfile layout, whose root is a LinearLayout, in typed references to a
 * list view and two text views. Both inflate overloads end in bind, which looks up the three views
 * by ID in a fixed order. If any is absent, bind throws a NullPointerException naming the first
 * missing view. All three are required, so a built instance never holds a null field.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentUploadfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewItems;

  @NonNull
  public final TextView textViewCurrent;

  @NonNull
  public final TextView textViewInfos;

  /**
   * Private, so only bind creates instances, and only after all three lookups succeed.
   */
  private FragmentUploadfileBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewItems, @NonNull TextView textViewCurrent,
      @NonNull TextView textViewInfos) {
    this.rootView = rootView;
    this.listViewItems = listViewItems;
    this.textViewCurrent = textViewCurrent;
    this.textViewInfos = textViewInfos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the caller's flag below,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_uploadfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadfileBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // Lookups run in this order, so if textViewCurrent and textViewInfos are both missing, only
    // textViewCurrent is reported.
    missingId: {
      id = R.id.listViewItems;
      ListView listViewItems = ViewBindings.findChildViewById(rootView, id);
      if (listViewItems == null) {
        break missingId;
      }

      id = R.id.textViewCurrent;
      TextView textViewCurrent = ViewBindings.findChildViewById(rootView, id);
      if (textViewCurrent == null) {
        break missingId;
      }

      id = R.id.textViewInfos;
      TextView textViewInfos = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfos == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; any other root type throws
      // ClassCastException after the lookups have passed.
      return new FragmentUploadfileBinding((LinearLayout) rootView, listViewItems, textViewCurrent,
          textViewInfos);
    }
    // Reached only through a break, so id holds the ID of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
