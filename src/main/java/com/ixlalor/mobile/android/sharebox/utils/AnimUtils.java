/*
 * Fades groups of views in or out by animating their alpha to 1 or to 0. Each public overload ends
 * in fadeTo, which starts one animator per view inside a single AnimatorSet so that all of them
 * run together. The overloads without a listener pass null, and in that case no listener is
 * attached.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

public class AnimUtils {

	public static void fadeIn(final android.animation.Animator.AnimatorListener listener, final View... views) {
		fadeTo(listener, 1.0f, views);

	}

	public static void fadeOut(final android.animation.Animator.AnimatorListener listener, final View... views) {
		fadeTo(listener, 0.0f, views);
	}

	private static void fadeTo(final android.animation.Animator.AnimatorListener listener, final float fadeTo, final View... views) {
		final AnimatorSet animSet = new AnimatorSet();
		final Collection<Animator> animations = new ArrayList<Animator>();
		for (final View view : views) {
			// Only the end value is given, so each view fades from its current alpha. A view
			// already at the target still gets an animator and still counts toward the set's end
			// callback.
			ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", fadeTo);
			animations.add(anim);
		}
		animSet.playTogether(animations);
		if (listener != null) {
			animSet.addListener(listener);
		}
		animSet.start();

	}

	public static void fadeIn(final View... views) {
		fadeIn(null, views);
	}

	public static void fadeOut(final View... views) {
		fadeOut(null, views);
	}

}
