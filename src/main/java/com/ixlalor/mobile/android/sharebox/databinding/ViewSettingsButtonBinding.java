/*
 * Holds typed references to the five children of the view_settings_button layout: the badge,
 * explain, state and txt text views and the icon image. inflate adds the layout's views straight
 * into the caller's parent and binds that parent, so the parent becomes the root. bind resolves
 * each child by ID in a fixed order and either finds all of them or throws.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

public final class ViewSettingsButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView badge;

  @NonNull
  public final TextView explain;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView state;

  @NonNull
  public final TextView txt;

  /**
   * Private, so every instance comes from bind, and all five references are therefore non-null.
   */
  private ViewSettingsButtonBinding(@NonNull View rootView, @NonNull TextView badge,
      @NonNull TextView explain, @NonNull ImageView icon, @NonNull TextView state,
      @NonNull TextView txt) {
    this.rootView = rootView;
    this.badge = badge;
    this.explain = explain;
    this.icon = icon;
    this.state = state;
    this.txt = txt;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsButtonBinding bind(@NonNull View rootView) {
    // After a failed lookup this still holds the ID that was searched for. The exception below can
    // then name the first missing child: with no icon, the error names icon, and state and txt are
    // never looked up.
    int id;
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.explain;
      TextView explain = ViewBindings.findChildViewById(rootView, id);
      if (explain == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.txt;
      TextView txt = ViewBindings.findChildViewById(rootView, id);
      if (txt == null) {
        break missingId;
      }

      return new ViewSettingsButtonBinding(rootView, badge, explain, icon, state, txt);
    }
    // Reached only by a break from the block above; getResourceName turns the numeric ID into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated views end up only inside parent, and parent is what gets bound, so a null
    // parent is refused before inflating.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_settings_button, parent);
    return bind(parent);
  }
}
