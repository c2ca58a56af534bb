/*
 * Binds a FrameLayout-rooted screen holding a PlayerView, an AutoEffectImageView, two ImageViews,
 * a LinearLayout, a RelativeLayout, a ProgressBar, a SeekBar, four TextViews and one plain View.
 * The inflate overloads build the tree from R.layout.activity_videostream and delegate to bind.
 * bind resolves all thirteen children in a fixed order and passes them to the private constructor.
 * If any child is absent, bind throws a NullPointerException naming that id, so a returned binding
 * always has every field set.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectImageView;

public final class ActivityVideostreamBinding implements ViewBinding {
  /**
   * The FrameLayout passed to bind, which getRoot returns.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AutoEffectImageView btnPlayPause;

  @NonNull
  public final ImageView imageViewError;

  @NonNull
  public final ImageView imageViewPreview;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final RelativeLayout layoutRemotePlayback;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SeekBar progressRemotePlayback;

  @NonNull
  public final TextView textViewProgressCurrent;

  @NonNull
  public final TextView textViewProgressTotal;

  @NonNull
  public final TextView textViewRemoteStatus;

  @NonNull
  public final TextView textViewRemoteTitle;

  /**
   * PlayerView comes from the ExoPlayer UI library; the view under this id must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PlayerView videoView;

  /**
   * Typed as plain View, so a view of any class may carry this id in the layout.
   */
  @NonNull
  public final View viewBottomGradient;

  /**
   * Private, so instances come only from bind, with all fourteen views already checked.
   */
  private ActivityVideostreamBinding(@NonNull FrameLayout rootView,
      @NonNull AutoEffectImageView btnPlayPause, @NonNull ImageView imageViewError,
      @NonNull ImageView imageViewPreview, @NonNull LinearLayout layoutProgress,
      @NonNull RelativeLayout layoutRemotePlayback, @NonNull ProgressBar progressBar,
      @NonNull SeekBar progressRemotePlayback, @NonNull TextView textViewProgressCurrent,
      @NonNull TextView textViewProgressTotal, @NonNull TextView textViewRemoteStatus,
      @NonNull TextView textViewRemoteTitle, @NonNull PlayerView videoView,
      @NonNull View viewBottomGradient) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.imageViewError = imageViewError;
    this.imageViewPreview = imageViewPreview;
    this.layoutProgress = layoutProgress;
    this.layoutRemotePlayback = layoutRemotePlayback;
    this.progressBar = progressBar;
    this.progressRemotePlayback = progressRemotePlayback;
    this.textViewProgressCurrent = textViewProgressCurrent;
    this.textViewProgressTotal = textViewProgressTotal;
    this.textViewRemoteStatus = textViewRemoteStatus;
    this.textViewRemoteTitle = textViewRemoteTitle;
    this.videoView = videoView;
    this.viewBottomGradient = viewBottomGradient;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideostreamBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: the root is neither attached nor given
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideostreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, then attaches by hand if asked; passing parent still lets the
    // inflater build layout parameters for the root.
    View root = inflater.inflate(R.layout.activity_videostream, parent, false);
    // attachToParent true with a null parent fails in addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideostreamBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so when a lookup returns null and the block is left, id
    // holds the failing view's id for the message below. With several views missing, only the
    // first in this order is named.
    missingId: {
      id = R.id.btnPlayPause;
      AutoEffectImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.imageViewError;
      ImageView imageViewError = ViewBindings.findChildViewById(rootView, id);
      if (imageViewError == null) {
        break missingId;
      }

      id = R.id.imageViewPreview;
      ImageView imageViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.layoutRemotePlayback;
      RelativeLayout layoutRemotePlayback = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemotePlayback == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressRemotePlayback;
      SeekBar progressRemotePlayback = ViewBindings.findChildViewById(rootView, id);
      if (progressRemotePlayback == null) {
        break missingId;
      }

      id = R.id.textViewProgressCurrent;
      TextView textViewProgressCurrent = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressCurrent == null) {
        break missingId;
      }

      id = R.id.textViewProgressTotal;
      TextView textViewProgressTotal = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressTotal == null) {
        break missingId;
      }

      id = R.id.textViewRemoteStatus;
      TextView textViewRemoteStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewRemoteStatus == null) {
        break missingId;
      }

      id = R.id.textViewRemoteTitle;
      TextView textViewRemoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRemoteTitle == null) {
        break missingId;
      }

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.viewBottomGradient;
      View viewBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomGradient == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups, and any other root type
      // throws ClassCastException.
      return new ActivityVideostreamBinding((FrameLayout) rootView, btnPlayPause, imageViewError,
          imageViewPreview, layoutProgress, layoutRemotePlayback, progressBar, progressRemotePlayback,
          textViewProgressCurrent, textViewProgressTotal, textViewRemoteStatus, textViewRemoteTitle,
          videoView, viewBottomGradient);
    }
    // The numeric id becomes a resource name such as
    // "com.ixlalor.mobile.android.sharebox:id/videoView".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the contract that each public field is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
