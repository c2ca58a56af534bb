/*
 * Wraps the name and value text views of the view_settings_info layout. inflate places the
 * layout's views inside the caller's parent and binds that parent, so the parent is the root this
 * binding reports. bind resolves name first, then value, and throws if either is absent.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

public final class ViewSettingsInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView value;

  private ViewSettingsInfoBinding(@NonNull View rootView, @NonNull TextView name,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.name = name;
    this.value = value;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsInfoBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress. After a break it tells which child was missing, for
    // example value when name was found.
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new ViewSettingsInfoBinding(rootView, name, value);
    }
    // The int ID becomes its resource name so the failure message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The inflated children exist only inside parent, and parent is what gets bound, so null is
    // rejected first.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_settings_info, parent);
    return bind(parent);
  }
}
