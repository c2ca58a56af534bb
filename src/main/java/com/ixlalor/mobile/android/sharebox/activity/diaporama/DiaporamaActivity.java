/*
 * Shows a diaporama fragment fed by a DiaporamaSource taken from the launching intent or from
 * saved state. onCreate resolves the source, wraps it in fragment arguments and passes them to
 * setupFragment. onNewIntent repeats this with the new intent, and onSaveInstanceState writes the
 * source back so a recreated activity gets it again.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.ixlalor.mobile.android.sharebox.activity.FragmentWrapperActivity;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.DiaporamaSource;

public class DiaporamaActivity extends FragmentWrapperActivity<DiaporamaFragment> {

	/**
	 * Last value read from intent extras or saved state; it stays null if neither supplied one.
	 */
	private DiaporamaSource source;

	public static final String BUNDLE_SOURCE = "source";

	public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

	public DiaporamaActivity() {
		super(DiaporamaFragment.class, false, false);
	}

	private void injectExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		source = extras.getParcelable(EXTRA_SOURCE);
	}

	private void restoreSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		source = savedInstanceState.getParcelable(BUNDLE_SOURCE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to the fragment first. The fragment's result is ignored, and normal
		// dispatch still decides the return value.
		mFragment.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the feature is in place before the wrapper's own
		// setup runs.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		injectExtras(getIntent());
		// Runs after injectExtras, so a saved source replaces the one from the intent.
		restoreSavedInstanceState(savedInstanceState);
		Bundle newInstanceArgs = new Bundle();
		newInstanceArgs.putParcelable("BUNDLE_KEY_SOURCE", source);
		setupFragment(newInstanceArgs);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent without extras leaves the previous source in place.
		injectExtras(intent);
		Bundle newInstanceArgs = new Bundle();
		newInstanceArgs.putParcelable("BUNDLE_KEY_SOURCE", source);
		setupFragment(newInstanceArgs, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_SOURCE, source);
	}
}
