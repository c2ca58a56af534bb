/*
 * Binds the fragment_file_browser2 layout, whose root must be a LinearLayout, to three required
 * child views. bind checks current_dir, empty and files in that order and throws on the first one
 * missing, so a constructed binding never holds a null field.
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

public final class FragmentFileBrowser2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentDir;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView files;

  private FragmentFileBrowser2Binding(@NonNull LinearLayout rootView, @NonNull TextView currentDir,
      @NonNull TextView empty, @NonNull ListView files) {
    this.rootView = rootView;
    this.currentDir = currentDir;
    this.empty = empty;
    this.files = files;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileBrowser2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileBrowser2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the branch below; when attachToParent is true, the parent must not be
    // null.
    View root = inflater.inflate(R.layout.fragment_file_browser2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileBrowser2Binding bind(@NonNull View rootView) {
    int id;
    // If both empty and files are missing, id still holds R.id.empty at the break, because the
    // checks stop at the first gap.
    missingId: {
      id = R.id.current_dir;
      TextView currentDir = ViewBindings.findChildViewById(rootView, id);
      if (currentDir == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.files;
      ListView files = ViewBindings.findChildViewById(rootView, id);
      if (files == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. For any other root it throws
      // ClassCastException, even after all lookups succeed.
      return new FragmentFileBrowser2Binding((LinearLayout) rootView, currentDir, empty, files);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
