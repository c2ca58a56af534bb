/*
 * Binds the fragment_media_browser layout, rooted in a LinearLayout, to an album title text and a
 * GridView. bind requires both, checks current_album before grid, and otherwise throws a
 * NullPointerException naming the missing id.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentMediaBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentAlbum;

  @NonNull
  public final GridView grid;

  private FragmentMediaBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView currentAlbum, @NonNull GridView grid) {
    this.rootView = rootView;
    this.currentAlbum = currentAlbum;
    this.grid = grid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_media_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaBrowserBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup exits the labelled block by break, and falling out of the block is the only
    // way to reach the throw below.
    missingId: {
      id = R.id.current_album;
      TextView currentAlbum = ViewBindings.findChildViewById(rootView, id);
      if (currentAlbum == null) {
        break missingId;
      }

      id = R.id.grid;
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; the cast requires the bound view to be a
      // LinearLayout.
      return new FragmentMediaBrowserBinding((LinearLayout) rootView, currentAlbum, grid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
