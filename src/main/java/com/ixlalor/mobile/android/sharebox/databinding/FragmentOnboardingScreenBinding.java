/*
 * Binds the fragment_onboarding_screen layout, rooted in a LinearLayout, to five required views:
 * an image container, two images, a title text and a subtitle text. bind looks them up in field
 * order and throws a NullPointerException naming the first one missing, so every field of a built
 * binding is non-null. The view passed to bind must be a LinearLayout, since the final cast
 * requires one.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

public final class FragmentOnboardingScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held alongside imageViewMain. bind only requires both ids to exist below the root and does not
   * check how they nest.
   */
  @NonNull
  public final FrameLayout containerImageViewMain;

  @NonNull
  public final ImageView imageViewMain;

  @NonNull
  public final ImageView imageViewWelcome;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  private FragmentOnboardingScreenBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout containerImageViewMain, @NonNull ImageView imageViewMain,
      @NonNull ImageView imageViewWelcome, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.containerImageViewMain = containerImageViewMain;
    this.imageViewMain = imageViewMain;
    this.imageViewWelcome = imageViewWelcome;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching, while a non-null parent still supplies layout
    // params. attachToParent true requires a parent for addView.
    View root = inflater.inflate(R.layout.fragment_onboarding_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup so that a break reports the right view. For example,
      // if both images exist but textViewSubtitle does not, id ends as R.id.textViewSubtitle and
      // textViewTitle is never looked up.
      id = R.id.containerImageViewMain;
      FrameLayout containerImageViewMain = ViewBindings.findChildViewById(rootView, id);
      if (containerImageViewMain == null) {
        break missingId;
      }

      id = R.id.imageViewMain;
      ImageView imageViewMain = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMain == null) {
        break missingId;
      }

      id = R.id.imageViewWelcome;
      ImageView imageViewWelcome = ViewBindings.findChildViewById(rootView, id);
      if (imageViewWelcome == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even though all five children
      // were found.
      return new FragmentOnboardingScreenBinding((LinearLayout) rootView, containerImageViewMain,
          imageViewMain, imageViewWelcome, textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
