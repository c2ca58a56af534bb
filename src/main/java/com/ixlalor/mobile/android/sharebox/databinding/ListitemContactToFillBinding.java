/*
 * Binds one row of the listitem_contact_to_fill layout: two EditTexts for first and last name and
 * a TextView for the email, under a LinearLayout root. inflate creates the row and can add it to
 * parent, and bind then finds the three children by id. The holder keeps them in final fields, so
 * callers reach them later without searching the tree again.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class ListitemContactToFillBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final TextView textViewEmail;

  private ListitemContactToFillBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName,
      @NonNull TextView textViewEmail) {
    this.rootView = rootView;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.textViewEmail = textViewEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemContactToFillBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have nothing to resolve against
    // and the row comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemContactToFillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_contact_to_fill, parent, false);
    // Attaching happens here, before bind, so the returned binding already describes a view inside
    // parent; with attachToParent true, parent must be non-null for addView to be called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemContactToFillBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      // Lookups run in field order, and the first null breaks out with id still set, so a row
      // missing both EditTexts reports editTextFirstName.
      id = R.id.editTextFirstName;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editTextLastName;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.textViewEmail;
      TextView textViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; the children are checked only for
      // presence by id.
      return new ListitemContactToFillBinding((LinearLayout) rootView, editTextFirstName,
          editTextLastName, textViewEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
