/*
 * Binds the explain and title text views and the SwitchCompat called switchc in the
 * view_settings_cbx layout. inflate puts the layout's views directly into the caller's parent and
 * binds that parent, so the binding's root is the parent and not a new view. bind checks explain,
 * then switchc, then title, and builds the binding only when all three are found.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

public final class ViewSettingsCbxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView explain;

  /**
   * The view with this ID must be a SwitchCompat; any other type makes the assignment in bind fail
   * with a ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchc;

  @NonNull
  public final TextView title;

  private ViewSettingsCbxBinding(@NonNull View rootView, @NonNull TextView explain,
      @NonNull SwitchCompat switchc, @NonNull TextView title) {
    this.rootView = rootView;
    this.explain = explain;
    this.switchc = switchc;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsCbxBinding bind(@NonNull View rootView) {
    // When a lookup returns null, this still holds that ID, so the exception names the first
    // absent child. If explain is present but switchc is missing, title is never searched.
    int id;
    missingId: {
      id = R.id.explain;
      TextView explain = ViewBindings.findChildViewById(rootView, id);
      if (explain == null) {
        break missingId;
      }

      id = R.id.switchc;
      SwitchCompat switchc = ViewBindings.findChildViewById(rootView, id);
      if (switchc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewSettingsCbxBinding(rootView, explain, switchc, title);
    }
    // Only reachable through a break; the int ID is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsCbxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent is both the target of inflation and the view passed to bind, so it must not be null.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_settings_cbx, parent);
    return bind(parent);
  }
}
