/*
 * Gives typed access to the instant upload settings layout: two SettingsCbxView controls and a
 * TextView under a ScrollView root. inflate loads R.layout.fragment_settings_instant_upload and
 * passes the root to bind. bind finds each child by ID in field order and builds the binding only
 * once all three are present. Otherwise it throws a NullPointerException naming the first absent
 * ID.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsCbxView;

public final class FragmentSettingsInstantUploadBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SettingsCbxView checkBoxInstantUpload;

  @NonNull
  public final SettingsCbxView checkBoxOnWiFi;

  /**
   * A plain TextView, unlike the two SettingsCbxView fields beside it.
   */
  @NonNull
  public final TextView textViewRemaining;

  private FragmentSettingsInstantUploadBinding(@NonNull ScrollView rootView,
      @NonNull SettingsCbxView checkBoxInstantUpload, @NonNull SettingsCbxView checkBoxOnWiFi,
      @NonNull TextView textViewRemaining) {
    this.rootView = rootView;
    this.checkBoxInstantUpload = checkBoxInstantUpload;
    this.checkBoxOnWiFi = checkBoxOnWiFi;
    this.textViewRemaining = textViewRemaining;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsInstantUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsInstantUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root, even when a parent
    // is given to provide LayoutParams.
    View root = inflater.inflate(R.layout.fragment_settings_instant_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsInstantUploadBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    missingId: {
      // Lookups run in this order. If both checkBoxOnWiFi and textViewRemaining were absent, only
      // checkBoxOnWiFi would appear in the error, because the block exits at the first null.
      id = R.id.checkBoxInstantUpload;
      SettingsCbxView checkBoxInstantUpload = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxInstantUpload == null) {
        break missingId;
      }

      id = R.id.checkBoxOnWiFi;
      SettingsCbxView checkBoxOnWiFi = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxOnWiFi == null) {
        break missingId;
      }

      id = R.id.textViewRemaining;
      TextView textViewRemaining = ViewBindings.findChildViewById(rootView, id);
      if (textViewRemaining == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView and runs only after every child was
      // found.
      return new FragmentSettingsInstantUploadBinding((ScrollView) rootView, checkBoxInstantUpload,
          checkBoxOnWiFi, textViewRemaining);
    }
    // getResourceName expands the ID left in id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
