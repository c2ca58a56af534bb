/*
 * Drives the PIN code screens under Robolectric. The first test turns a PIN on from the settings:
 * the same four digits are entered twice, the PIN is stored, and the button label changes. The
 * second test locks the home screen after it has been left in the background. It then checks that
 * five wrong PINs lead to an end-session request, then to the disconnected home screen, and that
 * the access token and the PIN are both gone. Both tests type through typePin.
 */
package com.ixlalor.mobile.android.sharebox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.pincode.SettingsPinCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class PinCodeTest extends ShareBoxTestCase {

    @Test
    public void settingsActivateAPinCode() throws Exception {
        final MainActivity main = openHome();
        final Activity settings = start(SettingsActivity.class, SettingsActivity.newIntent(main, false));
        click(settings, R.id.buttonPinCode);
        final Activity pinSettings = start(SettingsPinCodeActivity.class, waitForStartedActivity(settings));
        // Drops the activities started so far, so the request read below can only come from the
        // activate button's click.
        shadowOf(pinSettings).clearNextStartedActivities();
        click(pinSettings, R.id.btn_activate_pincode);
        final ShadowActivity.IntentForResult request = lastRequest(pinSettings);
        final Activity create = start(EnterPinCodeActivity.class, request.intent);
        // The PIN is typed twice, once to choose it and once to confirm it; the stored value
        // checked below is "1234" only when both entries match.
        typePin(create, "1234");
        typePin(create, "1234");
        // The settings screen only gets the new PIN once the create screen's result is handed back
        // to the request it made.
        returnResult(pinSettings, request.intent, create);
        assertEquals("1234", app.preferencesService.getPinCode());
        final View activate = pinSettings.findViewById(R.id.btn_activate_pincode);
        // With a PIN set, the same button now shows the deactivate label.
        assertEquals(pinSettings.getString(R.string.DESACTIVATE_PINCODE),
                ((TextView) activate.findViewById(R.id.txt)).getText().toString());
    }

    @Test
    public void backgroundLockLogsOutAfterTooManyWrongPins() throws Exception {
        final Intent home = logInWithProtection();
        app.preferencesService.putHasFinishedOnboarding(true);
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        // Clears what the home screen started during setup, so the next started activity waited
        // for comes from the resume below.
        shadowOf(main.get()).clearNextStartedActivities();
        // The PIN is set only after setup, so the lock checked below is caused by the pause and
        // resume, not by the first start.
        app.preferencesService.setPinCode("1234");
        main.pause();
        // Moves the app's private last activity time 6000 ms back, as if the user had been away
        // that long before coming back.
        ReflectionHelpers.setField(app, "lastActivityTime", System.currentTimeMillis() - 6_000); // left 6 s ago
        main.resume();
        final Intent lock = waitForStartedActivity(main.get());
        assertEquals(EnterPinCodeActivity.class.getName(), lock.getComponent().getClassName());
        final Activity pin = start(EnterPinCodeActivity.class, lock);
        // On a background lock the keypad's cancel key is hidden, so the PIN screen can't simply
        // be dismissed.
        assertEquals(View.GONE, pin.findViewById(R.id.pinCodeView).findViewWithTag("CANCEL").getVisibility());

        typePin(pin, "0000");
        final TextView snackbar = pin.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        // After one wrong PIN the snackbar reports 4 tries left; the loop below adds four more
        // wrong PINs, five in all.
        assertEquals(pin.getString(R.string.PINCODE_ERROR_TRY, 4), snackbar.getText().toString());
        for (int i = 0; i < 4; i++) {
            typePin(pin, "0000");
        }
        // The last wrong PIN leads to an ACTION_VIEW request started for a result, which ends the
        // session.
        final ShadowActivity.IntentForResult endSession = lastRequest(pin);
        assertEquals(Intent.ACTION_VIEW, endSession.intent.getAction());
        // Answering that request with RESULT_CANCELED, as when the user closes it, still leads on
        // to the disconnected home screen.
        shadowOf(pin).receiveResult(endSession.intent, Activity.RESULT_CANCELED, null);
        assertEquals(DisconnectedHomeActivity.class.getName(),
                waitForStartedActivity(pin).getComponent().getClassName());
        assertFalse(app.getOauthService().getHasAccessToken());
        assertFalse(app.preferencesService.hasPinCode());
    }

    /**
     * Each digit key is found by its tag, e.g. "1" for the digit 1. The queued work runs once
     * after the last tap, so the screen reacts to the whole PIN before any check.
     */
    private static void typePin(final Activity activity, final String pin) {
        final View keypad = activity.findViewById(R.id.pinCodeView);
        for (final char digit : pin.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
        idle();
    }
}
