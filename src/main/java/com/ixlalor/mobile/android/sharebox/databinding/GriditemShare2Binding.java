/*
 * Holds typed references to the thirteen child views of the griditem_share2 layout, whose root is
 * a FrameLayout. These include a header, contact and access rows, counters, a loading bar and an
 * overlay view. Both inflate overloads build the tree and pass its root to bind. bind looks up
 * every child and then calls the private constructor, so an instance exists only when all thirteen
 * were found. Fields are public and final, so callers read the views directly, and the references
 * never change after binding.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectImageView;
import com.ixlalor.mobile.android.sharebox.ui.ext.ClickableLinearLayout;

public final class GriditemShare2Binding implements ViewBinding {
  /**
   * Exposed through getRoot as a FrameLayout, which is what callers attach or reuse.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView buttonSettings;

  /**
   * Typed as AutoEffectImageView, so the view with this id in the layout must be that class or a
   * subclass for callers to use its members.
   */
  @NonNull
  public final AutoEffectImageView imageViewIcon;

  @NonNull
  public final ImageView imageViewSecured;

  @NonNull
  public final LinearLayout linearLayoutAccess;

  @NonNull
  public final ClickableLinearLayout linearLayoutContacts;

  @NonNull
  public final LinearLayout linearLayoutHeader;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final TextView textViewAccessCount;

  @NonNull
  public final TextView textViewContacts;

  @NonNull
  public final TextView textViewFileCount;

  @NonNull
  public final TextView textViewName;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Declared as plain View, so any view type with this id satisfies the binding.
   */
  @NonNull
  public final View viewDisabledOverlay;

  /**
   * Stores its fourteen arguments as given; non-null is guaranteed by the checks in bind, not
   * here.
   */
  private GriditemShare2Binding(@NonNull FrameLayout rootView, @NonNull ImageView buttonSettings,
      @NonNull AutoEffectImageView imageViewIcon, @NonNull ImageView imageViewSecured,
      @NonNull LinearLayout linearLayoutAccess, @NonNull ClickableLinearLayout linearLayoutContacts,
      @NonNull LinearLayout linearLayoutHeader, @NonNull ProgressBar progressBarLoading,
      @NonNull TextView textViewAccessCount, @NonNull TextView textViewContacts,
      @NonNull TextView textViewFileCount, @NonNull TextView textViewName,
      @NonNull TextView textViewTitle, @NonNull View viewDisabledOverlay) {
    this.rootView = rootView;
    this.buttonSettings = buttonSettings;
    this.imageViewIcon = imageViewIcon;
    this.imageViewSecured = imageViewSecured;
    this.linearLayoutAccess = linearLayoutAccess;
    this.linearLayoutContacts = linearLayoutContacts;
    this.linearLayoutHeader = linearLayoutHeader;
    this.progressBarLoading = progressBarLoading;
    this.textViewAccessCount = textViewAccessCount;
    this.textViewContacts = textViewContacts;
    this.textViewFileCount = textViewFileCount;
    this.textViewName = textViewName;
    this.textViewTitle = textViewTitle;
    this.viewDisabledOverlay = viewDisabledOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes are discarded and the caller must
   * attach the view.
   */
  @NonNull
  public static GriditemShare2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemShare2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; the root is added by the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.griditem_share2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Children are resolved after any attach, so a missing view throws with the root already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static GriditemShare2Binding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break from any of the thirteen lookups skips the return and reaches the exception, with id
    // holding the last id tried.
    missingId: {
      id = R.id.buttonSettings;
      ImageView buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.imageViewIcon;
      AutoEffectImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
        break missingId;
      }

      id = R.id.imageViewSecured;
      ImageView imageViewSecured = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSecured == null) {
        break missingId;
      }

      id = R.id.linearLayoutAccess;
      LinearLayout linearLayoutAccess = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAccess == null) {
        break missingId;
      }

      id = R.id.linearLayoutContacts;
      // The view with this id must be a ClickableLinearLayout, not just any LinearLayout, or the
      // assignment from the lookup fails with a ClassCastException.
      ClickableLinearLayout linearLayoutContacts = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContacts == null) {
        break missingId;
      }

      id = R.id.linearLayoutHeader;
      LinearLayout linearLayoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutHeader == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.textViewAccessCount;
      TextView textViewAccessCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewAccessCount == null) {
        break missingId;
      }

      id = R.id.textViewContacts;
      TextView textViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (textViewContacts == null) {
        break missingId;
      }

      id = R.id.textViewFileCount;
      TextView textViewFileCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileCount == null) {
        break missingId;
      }

      // For example, if the first ten views resolve but textViewName does not, id is
      // R.id.textViewName and the lookups for textViewTitle and viewDisabledOverlay never run.
      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewDisabledOverlay;
      View viewDisabledOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewDisabledOverlay == null) {
        break missingId;
      }

      // The root cast comes last; a root that is not a FrameLayout throws a ClassCastException
      // only after all children were found.
      return new GriditemShare2Binding((FrameLayout) rootView, buttonSettings, imageViewIcon,
          imageViewSecured, linearLayoutAccess, linearLayoutContacts, linearLayoutHeader,
          progressBarLoading, textViewAccessCount, textViewContacts, textViewFileCount,
          textViewName, textViewTitle, viewDisabledOverlay);
    }
    // Converts the failed numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
