/*
 * Exposes the child views of the inflated fragment_favorite layout as typed final fields. inflate
 * builds the view tree and passes it to bind, which looks up each child by id. bind throws when
 * linearLayoutEmpty, swipeRefresh or textViewMsg is absent, but stores the grid, list and
 * current-directory views even when they are null.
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

import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;

public final class FragmentFavoriteBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * bind stores this without a null check, so callers must test it before use; the same holds for
   * listViewItems and textViewCurrentDir.
   */
  @Nullable
  public final TwoWayGridView gridViewFiles;

  @NonNull
  public final LinearLayout linearLayoutEmpty;

  @Nullable
  public final ListView listViewItems;

  @NonNull
  public final HackySwipeRefreshLayout swipeRefresh;

  @Nullable
  public final TextView textViewCurrentDir;

  @NonNull
  public final TextView textViewMsg;

  private FragmentFavoriteBinding(@NonNull View rootView, @Nullable TwoWayGridView gridViewFiles,
      @NonNull LinearLayout linearLayoutEmpty, @Nullable ListView listViewItems,
      @NonNull HackySwipeRefreshLayout swipeRefresh, @Nullable TextView textViewCurrentDir,
      @NonNull TextView textViewMsg) {
    this.rootView = rootView;
    this.gridViewFiles = gridViewFiles;
    this.linearLayoutEmpty = linearLayoutEmpty;
    this.listViewItems = listViewItems;
    this.swipeRefresh = swipeRefresh;
    this.textViewCurrentDir = textViewCurrentDir;
    this.textViewMsg = textViewMsg;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater never attaches the root, while a non-null parent still
    // supplies layout params. Attaching happens below only on request, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // id is set just before each required lookup, so a break leaves it naming the view that was
    // missing. For example, if linearLayoutEmpty is found but swipeRefresh is not, id holds
    // R.id.swipeRefresh when the block exits.
    missingId: {
      TwoWayGridView gridViewFiles = ViewBindings.findChildViewById(rootView, R.id.gridViewFiles);

      id = R.id.linearLayoutEmpty;
      LinearLayout linearLayoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutEmpty == null) {
        break missingId;
      }

      ListView listViewItems = ViewBindings.findChildViewById(rootView, R.id.listViewItems);

      id = R.id.swipeRefresh;
      HackySwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      TextView textViewCurrentDir = ViewBindings.findChildViewById(rootView, R.id.textViewCurrentDir);

      id = R.id.textViewMsg;
      TextView textViewMsg = ViewBindings.findChildViewById(rootView, id);
      if (textViewMsg == null) {
        break missingId;
      }

      return new FragmentFavoriteBinding(rootView, gridViewFiles, linearLayoutEmpty,
          listViewItems, swipeRefresh, textViewCurrentDir, textViewMsg);
    }
    // Converts the numeric id to its resource name, so the exception message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
