/*
 * Binds the fragment_file layout to typed fields through the same inflate-then-bind path. Only
 * swipeRefresh is required: bind throws for it alone, and keeps the grid, list and
 * current-directory views even when their lookups return null.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;

public final class FragmentFileBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @Nullable
  public final TwoWayGridView gridViewFiles;

  @Nullable
  public final ListView listViewItems;

  @NonNull
  public final HackySwipeRefreshLayout swipeRefresh;

  @Nullable
  public final TextView textViewCurrentDir;

  private FragmentFileBinding(@NonNull View rootView, @Nullable TwoWayGridView gridViewFiles,
      @Nullable ListView listViewItems, @NonNull HackySwipeRefreshLayout swipeRefresh,
      @Nullable TextView textViewCurrentDir) {
    this.rootView = rootView;
    this.gridViewFiles = gridViewFiles;
    this.listViewItems = listViewItems;
    this.swipeRefresh = swipeRefresh;
    this.textViewCurrentDir = textViewCurrentDir;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the root to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional lookups use their ids directly and never change id, so a later failure cannot
      // report them.
      TwoWayGridView gridViewFiles = ViewBindings.findChildViewById(rootView, R.id.gridViewFiles);

      ListView listViewItems = ViewBindings.findChildViewById(rootView, R.id.listViewItems);

      // Setting id before the lookup lets the message below name swipeRefresh if it is missing.
      // This check is the only path to the throw.
      id = R.id.swipeRefresh;
      HackySwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      TextView textViewCurrentDir = ViewBindings.findChildViewById(rootView, R.id.textViewCurrentDir);

      // Reached only when swipeRefresh was found, so that field is never null.
      return new FragmentFileBinding(rootView, gridViewFiles, listViewItems, swipeRefresh,
          textViewCurrentDir);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
