/*
 * Binds the view_settings_section layout: a LinearLayout called content and a title text view.
 * inflate merges the layout's views into the caller's parent and binds that parent as the root.
 * bind looks up content before title, so a layout missing both reports content.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

public final class ViewSettingsSectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The view with this ID must be a LinearLayout, or the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView title;

  private ViewSettingsSectionBinding(@NonNull View rootView, @NonNull LinearLayout content,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsSectionBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id left at the ID that failed. The code after the block
    // turns that ID into the exception message.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewSettingsSectionBinding(rootView, content, title);
    }
    // Reached only when a child is missing; the resource name of id identifies which one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent receives the inflated views and then serves as the bound root, so it must be
    // non-null.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_settings_section, parent);
    return bind(parent);
  }
}
