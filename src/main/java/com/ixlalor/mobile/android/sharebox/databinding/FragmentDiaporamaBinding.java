/*
 * Binds a layout with a RelativeLayout root holding a Gallery, a HackyViewPager and an
 * ActionMenuView. inflate builds it from R.layout.fragment_diaporama and passes it to bind, which
 * looks up the children. The Gallery and the pager are required, and if either is absent bind
 * throws a NullPointerException naming its id. The menu view may be missing, and is then stored as
 * null.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.HackyViewPager;

public final class FragmentDiaporamaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Gallery galleryThumbnails;

  /**
   * Null when the inflated layout has no view with this id, so callers must check before use.
   */
  @Nullable
  public final ActionMenuView menuView;

  @NonNull
  public final HackyViewPager viewPagerDiapo;

  private FragmentDiaporamaBinding(@NonNull RelativeLayout rootView,
      @NonNull Gallery galleryThumbnails, @Nullable ActionMenuView menuView,
      @NonNull HackyViewPager viewPagerDiapo) {
    this.rootView = rootView;
    this.galleryThumbnails = galleryThumbnails;
    this.menuView = menuView;
    this.viewPagerDiapo = viewPagerDiapo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaporamaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaporamaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the root is added to parent below only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_diaporama, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaporamaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.galleryThumbnails;
      Gallery galleryThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (galleryThumbnails == null) {
        break missingId;
      }

      // There is no null check here: this lookup never ends binding, and the next step overwrites
      // id, so this id never appears in the error message.
      id = R.id.menuView;
      ActionMenuView menuView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewPagerDiapo;
      HackyViewPager viewPagerDiapo = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDiapo == null) {
        break missingId;
      }

      // The RelativeLayout cast happens here, after the lookups, and throws ClassCastException for
      // any other root type.
      return new FragmentDiaporamaBinding((RelativeLayout) rootView, galleryThumbnails, menuView,
          viewPagerDiapo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only galleryThumbnails or viewPagerDiapo can be named here, since menuView never breaks out
    // of the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
