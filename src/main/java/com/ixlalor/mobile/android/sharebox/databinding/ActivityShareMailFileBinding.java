/*
 * Holds typed references to the views of a form laid out under a ScrollView, so callers read
 * fields instead of searching the tree themselves. Either inflate method builds the tree from
 * R.layout.activity_share_mail_file and passes it to bind. bind looks up every required child once
 * and hands them all to the private constructor. A missing child stops binding with a
 * NullPointerException that names its id. The ScrollView root is exposed both through getRoot and
 * through the scrollView field.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectButton;
import com.ixlalor.mobile.android.sharebox.ui.token.TokenEditText;

public final class ActivityShareMailFileBinding implements ViewBinding {
  /**
   * Top of the inflated tree, and the same object as scrollView, because bind casts the one root
   * view for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AutoEffectButton buttonPickContact;

  @NonNull
  public final EditText editTextBody;

  @NonNull
  public final EditText editTextSharePassword;

  @NonNull
  public final EditText editTextSubject;

  @NonNull
  public final TokenEditText editTextToken;

  @NonNull
  public final FrameLayout layoutNotification;

  @NonNull
  public final LinearLayout layoutSecured;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwitchCompat switchNotification;

  @NonNull
  public final SwitchCompat switchRightToAdd;

  @NonNull
  public final SwitchCompat switchSecured;

  @NonNull
  public final TextView textViewSharePasswordExp;

  /**
   * Only bind calls this, and only after every view has been found, so each field is non-null once
   * an instance exists.
   */
  private ActivityShareMailFileBinding(@NonNull ScrollView rootView,
      @NonNull AutoEffectButton buttonPickContact, @NonNull EditText editTextBody,
      @NonNull EditText editTextSharePassword, @NonNull EditText editTextSubject,
      @NonNull TokenEditText editTextToken, @NonNull FrameLayout layoutNotification,
      @NonNull LinearLayout layoutSecured, @NonNull ScrollView scrollView,
      @NonNull SwitchCompat switchNotification, @NonNull SwitchCompat switchRightToAdd,
      @NonNull SwitchCompat switchSecured, @NonNull TextView textViewSharePasswordExp) {
    this.rootView = rootView;
    this.buttonPickContact = buttonPickContact;
    this.editTextBody = editTextBody;
    this.editTextSharePassword = editTextSharePassword;
    this.editTextSubject = editTextSubject;
    this.editTextToken = editTextToken;
    this.layoutNotification = layoutNotification;
    this.layoutSecured = layoutSecured;
    this.scrollView = scrollView;
    this.switchNotification = switchNotification;
    this.switchRightToAdd = switchRightToAdd;
    this.switchSecured = switchSecured;
    this.textViewSharePasswordExp = textViewSharePasswordExp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareMailFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareMailFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand below, so the root is added only when asked,
    // while a non-null parent still lets the inflater build layout parameters for it.
    View root = inflater.inflate(R.layout.activity_share_mail_file, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareMailFileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, and the first child not found breaks out of this labeled block
    // with id still holding it, which the code after the block turns into the error. Lookups run
    // in this fixed order, so when several views are missing only the earliest is reported.
    missingId: {
      id = R.id.buttonPickContact;
      AutoEffectButton buttonPickContact = ViewBindings.findChildViewById(rootView, id);
      if (buttonPickContact == null) {
        break missingId;
      }

      id = R.id.editTextBody;
      EditText editTextBody = ViewBindings.findChildViewById(rootView, id);
      if (editTextBody == null) {
        break missingId;
      }

      id = R.id.editTextSharePassword;
      EditText editTextSharePassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextSharePassword == null) {
        break missingId;
      }

      id = R.id.editTextSubject;
      EditText editTextSubject = ViewBindings.findChildViewById(rootView, id);
      if (editTextSubject == null) {
        break missingId;
      }

      id = R.id.editTextToken;
      TokenEditText editTextToken = ViewBindings.findChildViewById(rootView, id);
      if (editTextToken == null) {
        break missingId;
      }

      id = R.id.layoutNotification;
      FrameLayout layoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotification == null) {
        break missingId;
      }

      id = R.id.layoutSecured;
      LinearLayout layoutSecured = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecured == null) {
        break missingId;
      }

      // This is the root itself rather than a child, so there is no lookup or null check; the cast
      // throws ClassCastException if the view passed in is not a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.switchNotification;
      SwitchCompat switchNotification = ViewBindings.findChildViewById(rootView, id);
      if (switchNotification == null) {
        break missingId;
      }

      id = R.id.switchRightToAdd;
      SwitchCompat switchRightToAdd = ViewBindings.findChildViewById(rootView, id);
      if (switchRightToAdd == null) {
        break missingId;
      }

      id = R.id.switchSecured;
      SwitchCompat switchSecured = ViewBindings.findChildViewById(rootView, id);
      if (switchSecured == null) {
        break missingId;
      }

      id = R.id.textViewSharePasswordExp;
      TextView textViewSharePasswordExp = ViewBindings.findChildViewById(rootView, id);
      if (textViewSharePasswordExp == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups succeeded.
      return new ActivityShareMailFileBinding((ScrollView) rootView, buttonPickContact, editTextBody,
          editTextSharePassword, editTextSubject, editTextToken, layoutNotification, layoutSecured,
          scrollView, switchNotification, switchRightToAdd, switchSecured, textViewSharePasswordExp
          );
    }
    // Turns the numeric id into a readable name, for example
    // "com.ixlalor.mobile.android.sharebox:id/editTextBody".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than building a binding with a null field, keeps every public field
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
