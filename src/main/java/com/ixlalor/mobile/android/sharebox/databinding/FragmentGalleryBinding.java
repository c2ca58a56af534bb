/*
 * Binds the fragment_gallery layout to a gallery view, a MapView, a SwipeRefreshLayout, a
 * ViewSwitcher and an optional current-directory text. bind requires the first four, checks them
 * in field order and throws with the name of the first one missing. Only textViewCurrentDir may
 * end up null. The root stays a plain View, so no cast can fail here.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed as a plain View, so bind accepts any view with this id, and callers must cast it to use
   * a narrower type.
   */
  @NonNull
  public final View gridViewGallery;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @Nullable
  public final TextView textViewCurrentDir;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private FragmentGalleryBinding(@NonNull View rootView, @NonNull View gridViewGallery,
      @NonNull MapView mapView, @NonNull SwipeRefreshLayout swipeRefresh,
      @Nullable TextView textViewCurrentDir, @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.gridViewGallery = gridViewGallery;
    this.mapView = mapView;
    this.swipeRefresh = swipeRefresh;
    this.textViewCurrentDir = textViewCurrentDir;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. addView below does that only on request, and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gridViewGallery;
      View gridViewGallery = ViewBindings.findChildViewById(rootView, id);
      if (gridViewGallery == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Looked up without touching id or breaking, so its absence just yields a null field and
      // bind moves on to viewSwitcher.
      TextView textViewCurrentDir = ViewBindings.findChildViewById(rootView, R.id.textViewCurrentDir);

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new FragmentGalleryBinding(rootView, gridViewGallery, mapView, swipeRefresh,
          textViewCurrentDir, viewSwitcher);
    }
    // For example, if only viewSwitcher is missing, id is R.id.viewSwitcher and the message
    // carries that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
