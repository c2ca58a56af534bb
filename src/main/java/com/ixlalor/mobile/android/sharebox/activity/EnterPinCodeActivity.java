/*
 * Runs one PIN-code interaction chosen by the launching intent: create a new code, check an
 * existing one, or change it. The caller supplies the mode, the code to match, an optional try
 * limit and a modal flag as extras, and these are read in onCreate before the view is wired up.
 * All entry logic lives in the PinCodeView listener, which finishes with RESULT_OK and the entered
 * code on success. When the CHECK try limit runs out, it starts the end-session flow and then
 * clears the user context and restarts at the disconnected home screen.
 */
package com.ixlalor.mobile.android.sharebox.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.snackbar.Snackbar;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.ui.PinCodeView;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class EnterPinCodeActivity extends BaseSherlockActivity {
	/**
	 * Number of wrong entries allowed in CHECK mode; when the extra is absent it reads as -1,
	 * which means unlimited.
	 */
	public static final String EXTRA_MAX_TRY = "com.ixlalor.mobile.android.sharebox.activity.EXTRA_MAX_TRY";
	/**
	 * When true, the cancel button is hidden and back presses are ignored, so the only exits are a
	 * correct code or running out of tries.
	 */
	public static final String EXTRA_MODAL = "com.ixlalor.mobile.android.sharebox.activity.EXTRA_MODAL";
	public static final String EXTRA_PINCODE = "com.ixlalor.mobile.android.sharebox.activity.EXTRA_PINCODE";
	/**
	 * Must hold the exact name of an InteractionType constant, because it is parsed with valueOf.
	 */
	public static final String EXTRA_TYPE = "com.ixlalor.mobile.android.sharebox.activity.EXTRA_TYPE";

	/**
	 * Reference code compared against the entry in CHECK mode and in the first step of CHANGE.
	 */
	public static final String EXTRA_CODE_TO_MATCH = "com.ixlalor.mobile.android.sharebox.activity.EXTRA_CODE_TO_MATCH";

	public enum InteractionType {
		/** To create PinCode */
		CREATE,
		/** When we want to check the pincode */
		CHECK,
		/** When we want to change the pincode */
		CHANGE
	}

	private int maxTry;
	private boolean modal;
	private InteractionType type;
	private String codeToMatch;

	private PinCodeView pinCodeView;
	/**
	 * First entry of a new code in CREATE or CHANGE, held until the second entry confirms it; it
	 * is also the value returned to the caller.
	 */
	private String tempCode;
	// Failed CHECK attempts. Kept in the saved instance state so it survives recreation.
	private int tryDone;
	private static final String STATE_TRY_DONE = "com.ixlalor.mobile.android.sharebox.activity.STATE_TRY_DONE";

	private OperationService operationService;
	private final ActivityResultLauncher<Intent> logoutActivityResultLauncher;

	/**
	 * Registering in the constructor satisfies the rule that result launchers are registered
	 * before the activity is started. Whatever result the end-session flow returns, the callback
	 * clears the user and shows the connection screen.
	 */
	public EnterPinCodeActivity() {
		this.logoutActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			clearUserAndShowConnectionScreen();
		});
	}

	private void bindServices() {
		this.operationService = getShareBoxApplication().getOperationService();
	}

	private void bindViews() {
		this.pinCodeView = (PinCodeView) findView(R.id.pinCodeView);
	}

	/**
	 * NEW_TASK with CLEAR_TASK drops every activity in the current task, so back cannot return
	 * into the signed-in screens after the user context is cleared.
	 */
	private void clearUserAndShowConnectionScreen() {
		operationService.selfBanAndClearUserContext();

		Intent intent = new Intent(this, DisconnectedHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
	}

	/**
	 * Only reached when CHECK exhausts maxTry; the cleanup runs in the launcher callback once the
	 * end-session intent returns.
	 */
	private void disconnectUser() {
		ShareBoxApplication application = (ShareBoxApplication) getApplication();
		Intent intent = application.getOauthService().getEndSessionRequestIntent(this);
		this.logoutActivityResultLauncher.launch(intent);
	}

	/**
	 * In CHECK mode tempCode is never assigned, so the returned EXTRA_PINCODE is null and only
	 * RESULT_OK matters.
	 */
	private void finishWithSuccess() {
		Intent resultData = new Intent();
		resultData.putExtra(EXTRA_PINCODE, tempCode);
		setResult(RESULT_OK, resultData);
		finish();
	}

	private void injectExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			return;

		this.maxTry = extras.getInt(EXTRA_MAX_TRY, -1);
		this.modal = extras.getBoolean(EXTRA_MODAL, false);
		this.type = InteractionType.valueOf(extras.getString(EXTRA_TYPE));
		this.codeToMatch = extras.getString(EXTRA_CODE_TO_MATCH);
	}

	private void setupView() {
		if (modal)
			pinCodeView.hideCancelButton();

		pinCodeView.setTitle(R.string.TYPE_YOUR_PINCODE);
		// The listener keeps its own checked flag for CHANGE, so that progress lives only as long
		// as this listener instance.
		pinCodeView.setListener(new PinCodeView.PinCodeViewListener() {
			// Used by the InteractionType.CHANGE
			boolean checked = false;

			@Override
			public void onCancelPinCodeView() {
				if (!modal) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}

			@Override
			public void onCompletePinCodeView(String newCode) {
				// Two-step entry: the first code is stored and the title switches to confirmation.
				// A mismatch keeps the stored code, so the next entry is compared against the
				// first one again.
				if (type == InteractionType.CREATE) {
					if (tempCode == null) {
						tempCode = newCode;
						updateViewForConfirmation();
					} else if (tempCode.equals(newCode)) {
						finishWithSuccess();
					} else {
						setPinCodeViewInError(getString(R.string.PINCODE_ERROR));
					}
				} else if (type == InteractionType.CHECK) {
					if (codeToMatch.equals(newCode)) {
						finishWithSuccess();
					} else {
						// Example with maxTry 3: the first wrong entry gives tryDone 1 and reports
						// 2 remaining, and the third gives tryDone 3, reports 0 and triggers
						// disconnection.
						tryDone++;
						boolean tryLimited = maxTry != -1;
						if (tryLimited) {
							setPinCodeViewInError(maxTry - tryDone);
						} else {
							setPinCodeViewInError(getString(R.string.PINCODE_ERROR));
						}
						// The cancelled result is set before logout, so a caller still waiting
						// sees RESULT_CANCELED when this activity finishes.
						if (tryLimited && tryDone >= maxTry) {
							setResult(Activity.RESULT_CANCELED);
							disconnectUser();
						}
					}
				} else if (type == InteractionType.CHANGE) {
					// CHANGE first verifies the current code against codeToMatch, then follows the
					// same enter-and-confirm steps as CREATE; failed verifications are not counted
					// against maxTry.
					if (checked) {
						if (tempCode == null) {
							tempCode = newCode;
							updateViewForConfirmation();
						} else if (tempCode.equals(newCode)) {
							finishWithSuccess();
						} else {
							setPinCodeViewInError(getString(R.string.PINCODE_ERROR));
						}
					} else {
						checked = codeToMatch.equals(newCode);
						if (checked) {
							updateViewForNewCode();
						} else {
							setPinCodeViewInError(getString(R.string.PINCODE_ERROR));
						}
					}
				}
			}

			// Clears the digits already typed so the user starts the entry over, and reports the
			// error in a short snackbar on the content root.
			private void setPinCodeViewInError(String message) {
				pinCodeView.clear();

				View contentView = findViewById(android.R.id.content);
				Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT).show();
			}

			private void setPinCodeViewInError(int remainingTries) {
				// Fills the remaining-tries count into the PINCODE_ERROR_TRY format string.
				CharSequence message = getString(R.string.PINCODE_ERROR_TRY, remainingTries);
				setPinCodeViewInError(message.toString());
			}
		});
	}

	private void updateViewForConfirmation() {
		pinCodeView.setTitle(R.string.CONFIRM_YOUR_PINCODE);
		pinCodeView.clear();
	}

	private void updateViewForNewCode() {
		pinCodeView.setTitle(R.string.TYPE_YOUR_NEW_PINCODE);
		pinCodeView.clear();
	}

	/**
	 * Back only leaves the screen in non-modal mode; otherwise it is swallowed.
	 */
	@Override
	public void onBackPressed() {
		if (!modal)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The failed-try count is restored before extras are read, so recreating the activity does
		// not reset the CHECK limit.
		if (savedInstanceState != null)
			this.tryDone = savedInstanceState.getInt(STATE_TRY_DONE, 0);

		bindServices();
		injectExtras();

		// Phones are locked to portrait; other devices keep the default orientation.
		if (UIUtils.isPhoneDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_enter_pincode);

		bindViews();
		setupView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TRY_DONE, tryDone);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the application object with this activity as the
		// resumed one.
		getShareBoxApplication().notifyActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getShareBoxApplication().notifyActivityResume(this);
	}

}
