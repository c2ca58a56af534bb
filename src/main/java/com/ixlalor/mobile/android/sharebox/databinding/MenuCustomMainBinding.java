/*
 * Binds the menu_custom_main layout to a title text view and an inner content LinearLayout. The
 * inflate methods build the tree and pass its root to bind. bind finds both children and throws
 * when either one is absent. The holder keeps the root and the two children in final fields.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class MenuCustomMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout nested under the root; it is looked up by id and is a different view from the
   * root itself.
   */
  @NonNull
  public final LinearLayout linearLayoutContent;

  @NonNull
  public final TextView textViewTitle;

  private MenuCustomMainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutContent, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.linearLayoutContent = linearLayoutContent;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller adds getRoot() to a container.
   */
  @NonNull
  public static MenuCustomMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuCustomMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns this layout's root. Attaching is done
    // below when requested.
    View root = inflater.inflate(R.layout.menu_custom_main, parent, false);
    // Requesting attachment with a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuCustomMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // linearLayoutContent is checked before textViewTitle, so if both are missing, only the
    // content layout is named.
    missingId: {
      id = R.id.linearLayoutContent;
      LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContent == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root has to be a LinearLayout for this cast to succeed.
      return new MenuCustomMainBinding((LinearLayout) rootView, linearLayoutContent, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
