/*
 * Binds the view_cryptokey2 layout, a LinearLayout root holding eleven child views looked up by
 * ID. They are an AutoEffectButton, a Button, a ComplexityView, two EditTexts, a nested
 * LinearLayout, two RadioButtons and three TextViews. inflate creates the view tree and passes it
 * to bind. bind looks up the children in the order of the fields and either builds the binding or
 * throws naming the first missing ID.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ComplexityView;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectButton;

public final class ViewCryptokey2Binding implements ViewBinding {
  /**
   * Reached only through getRoot. It is the top of the layout, separate from the nested
   * linearLayoutManual child.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoEffectButton buttonPasswordHelp;

  @NonNull
  public final Button buttonProtect;

  @NonNull
  public final ComplexityView complexityView;

  @NonNull
  public final EditText editTextCryptoKey;

  @NonNull
  public final EditText editTextCryptoKeyConfirm;

  @NonNull
  public final LinearLayout linearLayoutManual;

  @NonNull
  public final RadioButton radioButtonAuto;

  @NonNull
  public final RadioButton radioButtonManual;

  @NonNull
  public final TextView textViewMessageAuto;

  @NonNull
  public final TextView textViewMessageManual1;

  @NonNull
  public final TextView textViewMessageManual2;

  /**
   * Private, so instances come only from bind, which passes each argument after a successful
   * lookup. The argument order here must match the call at the end of bind, since several
   * parameters share a type and a swap would still compile.
   */
  private ViewCryptokey2Binding(@NonNull LinearLayout rootView,
      @NonNull AutoEffectButton buttonPasswordHelp, @NonNull Button buttonProtect,
      @NonNull ComplexityView complexityView, @NonNull EditText editTextCryptoKey,
      @NonNull EditText editTextCryptoKeyConfirm, @NonNull LinearLayout linearLayoutManual,
      @NonNull RadioButton radioButtonAuto, @NonNull RadioButton radioButtonManual,
      @NonNull TextView textViewMessageAuto, @NonNull TextView textViewMessageManual1,
      @NonNull TextView textViewMessageManual2) {
    this.rootView = rootView;
    this.buttonPasswordHelp = buttonPasswordHelp;
    this.buttonProtect = buttonProtect;
    this.complexityView = complexityView;
    this.editTextCryptoKey = editTextCryptoKey;
    this.editTextCryptoKeyConfirm = editTextCryptoKeyConfirm;
    this.linearLayoutManual = linearLayoutManual;
    this.radioButtonAuto = radioButtonAuto;
    this.radioButtonManual = radioButtonManual;
    this.textViewMessageAuto = textViewMessageAuto;
    this.textViewMessageManual1 = textViewMessageManual1;
    this.textViewMessageManual2 = textViewMessageManual2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCryptokey2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCryptokey2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind runs after any addView, and its lookups search only inside the inflated root, so views
    // elsewhere in the parent are never matched.
    View root = inflater.inflate(R.layout.view_cryptokey2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCryptokey2Binding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and id is reset before each one. A break therefore leaves
    // id set to the first absent child. For example, if both buttonProtect and complexityView are
    // missing, only buttonProtect's ID is reported.
    missingId: {
      id = R.id.buttonPasswordHelp;
      // The cast to the field type happens at the assignment. A view whose ID matches but whose
      // class does not therefore throws ClassCastException instead of taking the missing-ID path.
      AutoEffectButton buttonPasswordHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordHelp == null) {
        break missingId;
      }

      id = R.id.buttonProtect;
      Button buttonProtect = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtect == null) {
        break missingId;
      }

      id = R.id.complexityView;
      ComplexityView complexityView = ViewBindings.findChildViewById(rootView, id);
      if (complexityView == null) {
        break missingId;
      }

      id = R.id.editTextCryptoKey;
      EditText editTextCryptoKey = ViewBindings.findChildViewById(rootView, id);
      if (editTextCryptoKey == null) {
        break missingId;
      }

      id = R.id.editTextCryptoKeyConfirm;
      EditText editTextCryptoKeyConfirm = ViewBindings.findChildViewById(rootView, id);
      if (editTextCryptoKeyConfirm == null) {
        break missingId;
      }

      id = R.id.linearLayoutManual;
      // A nested LinearLayout found by ID, distinct from the LinearLayout root cast in the final
      // constructor call.
      LinearLayout linearLayoutManual = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutManual == null) {
        break missingId;
      }

      id = R.id.radioButtonAuto;
      RadioButton radioButtonAuto = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAuto == null) {
        break missingId;
      }

      id = R.id.radioButtonManual;
      RadioButton radioButtonManual = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonManual == null) {
        break missingId;
      }

      id = R.id.textViewMessageAuto;
      TextView textViewMessageAuto = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessageAuto == null) {
        break missingId;
      }

      id = R.id.textViewMessageManual1;
      TextView textViewMessageManual1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessageManual1 == null) {
        break missingId;
      }

      id = R.id.textViewMessageManual2;
      TextView textViewMessageManual2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessageManual2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The root cast throws ClassCastException if
      // the layout's top view is not a LinearLayout.
      return new ViewCryptokey2Binding((LinearLayout) rootView, buttonPasswordHelp, buttonProtect,
          complexityView, editTextCryptoKey, editTextCryptoKeyConfirm, linearLayoutManual,
          radioButtonAuto, radioButtonManual, textViewMessageAuto, textViewMessageManual1,
          textViewMessageManual2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the name from getResourceName, which itself throws
    // Resources.NotFoundException if these resources do not know the ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
