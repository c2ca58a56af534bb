/*
 * Binds a layout whose ScrollView root contains a ColorPickerPalette and a ProgressBar. inflate
 * builds it from R.layout.color_picker_dialog and passes it to bind. bind finds both children and
 * fails with a NullPointerException that names the first missing id.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.colorpicker.ColorPickerPalette;

public final class ColorPickerDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ColorPickerPalette colorPicker;

  @NonNull
  public final ProgressBar progress;

  private ColorPickerDialogBinding(@NonNull ScrollView rootView,
      @NonNull ColorPickerPalette colorPicker, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used for layout parameters; addView below attaches it only
    // when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.color_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.color_picker;
      ColorPickerPalette colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      // This id comes from the platform's android.R, not the app's R, so the layout must tag the
      // view with the framework id, and a missing view is reported under the framework package
      // name.
      id = android.R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ScrollView throws ClassCastException even
      // though both children were found.
      return new ColorPickerDialogBinding((ScrollView) rootView, colorPicker, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
