/*
 * Wraps the fragment_share layout in typed, final references to its child views, so callers reach
 * them without repeated ID lookups. Both inflate overloads end in bind, which resolves each view
 * by ID. Four views must be present: fakeView, gridViewShares, includeFakeShare and swipeRefresh.
 * The other four are stored as found and may be null. The included layout is handed to
 * GriditemShare2Binding.bind, so its own children are resolved in the same pass.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View fakeView;

  @NonNull
  public final View gridViewShares;

  @Nullable
  public final ImageView imageViewShareHelp;

  @NonNull
  public final GriditemShare2Binding includeFakeShare;

  @Nullable
  public final LinearLayout linearLayoutLoading;

  @NonNull
  public final HackySwipeRefreshLayout swipeRefresh;

  @Nullable
  public final TextView textViewContext;

  @Nullable
  public final TextView textViewLoading;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private FragmentShareBinding(@NonNull View rootView, @NonNull View fakeView,
      @NonNull View gridViewShares, @Nullable ImageView imageViewShareHelp,
      @NonNull GriditemShare2Binding includeFakeShare, @Nullable LinearLayout linearLayoutLoading,
      @NonNull HackySwipeRefreshLayout swipeRefresh, @Nullable TextView textViewContext,
      @Nullable TextView textViewLoading) {
    this.rootView = rootView;
    this.fakeView = fakeView;
    this.gridViewShares = gridViewShares;
    this.imageViewShareHelp = imageViewShareHelp;
    this.includeFakeShare = includeFakeShare;
    this.linearLayoutLoading = linearLayoutLoading;
    this.swipeRefresh = swipeRefresh;
    this.textViewContext = textViewContext;
    this.textViewLoading = textViewLoading;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached; the caller must add getRoot() to a
    // view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets parent supply layout params without attaching; the attach happens
    // below only when the caller asks for it.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    // id is reassigned before each lookup, so after a break it still names the view that was not
    // found.
    missingId: {
      id = R.id.fakeView;
      View fakeView = ViewBindings.findChildViewById(rootView, id);
      if (fakeView == null) {
        break missingId;
      }

      id = R.id.gridViewShares;
      View gridViewShares = ViewBindings.findChildViewById(rootView, id);
      if (gridViewShares == null) {
        break missingId;
      }

      id = R.id.imageViewShareHelp;
      // Optional view with no check: a missing one is stored as null rather than failing the bind.
      ImageView imageViewShareHelp = ViewBindings.findChildViewById(rootView, id);

      id = R.id.includeFakeShare;
      View includeFakeShare = ViewBindings.findChildViewById(rootView, id);
      if (includeFakeShare == null) {
        break missingId;
      }
      // The included root is bound by its own binding class, which applies its own required-view
      // checks and may throw as well.
      GriditemShare2Binding binding_includeFakeShare = GriditemShare2Binding.bind(includeFakeShare);

      id = R.id.linearLayoutLoading;
      LinearLayout linearLayoutLoading = ViewBindings.findChildViewById(rootView, id);

      id = R.id.swipeRefresh;
      HackySwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.textViewContext;
      TextView textViewContext = ViewBindings.findChildViewById(rootView, id);

      id = R.id.textViewLoading;
      TextView textViewLoading = ViewBindings.findChildViewById(rootView, id);

      return new FragmentShareBinding(rootView, fakeView, gridViewShares, imageViewShareHelp,
          binding_includeFakeShare, linearLayoutLoading, swipeRefresh, textViewContext,
          textViewLoading);
    }
    // getResourceName turns the int ID into a readable name such as
    // com.ixlalor.mobile.android.sharebox:id/swipeRefresh for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
