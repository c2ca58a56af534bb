/*
 * Covers the protection choice made after login, with server.store standing for the server's side
 * of the account. The tests cover automatic protection, a manual key that must pass a format check
 * and match its confirmation, and a key already set on the account that the server checks when it
 * is entered. Cancelling that key entry signs the user out. Each test starts from the intent
 * returned by logIn(), then reads both the server's account and the app's preferences.
 */
package com.ixlalor.mobile.android.sharebox.activity.cryptokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;

import org.junit.Test;

public class CryptoKeyTest extends ShareBoxTestCase {

    @Test
    public void autoProtectionIsSentAndOpensHome() throws Exception {
        final Activity choose = start(CryptoKeyActivity.class, logIn());
        click(choose, R.id.buttonProtect);
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(choose).getComponent().getClassName());
        // Automatic protection is recorded on the server as "AUTO", and no crypto key is kept on
        // the device.
        assertEquals("AUTO", server.store.account.securityType);
        assertEquals(AccountSecurityType.AUTO, app.preferencesService.getConfig().securityType);
        assertFalse(app.preferencesService.hasCryptoKey());
    }

    @Test
    public void manualKeyMustBeStrongAndConfirmed() throws Exception {
        final Activity choose = start(CryptoKeyActivity.class, logIn());
        click(choose, R.id.radioButtonManual);
        // Both fields match, yet the all-lowercase "sunnyday" gets the format error; "Sunny2day"
        // below gets past it.
        type(choose, R.id.editTextCryptoKey, "sunnyday");
        type(choose, R.id.editTextCryptoKeyConfirm, "sunnyday");
        click(choose, R.id.buttonProtect);
        assertEquals(choose.getString(R.string.CRYPTOKEY_ERROR_FORMAT), dialogMessage());

        type(choose, R.id.editTextCryptoKey, "Sunny2day");
        // The confirmation differs in its last letter, so the mismatch error shows and nothing
        // reaches the server: securityType stays null.
        type(choose, R.id.editTextCryptoKeyConfirm, "Sunny2dax");
        click(choose, R.id.buttonProtect);
        assertEquals(choose.getString(R.string.CRYPTOKEY_CONFIRM_NOT_EQUALS), dialogMessage());
        assertNull(server.store.account.securityType);

        // Only the confirmation is retyped; the key field still holds "Sunny2day" from the step
        // above.
        type(choose, R.id.editTextCryptoKeyConfirm, "Sunny2day");
        click(choose, R.id.buttonProtect);
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(choose).getComponent().getClassName());
        // A manual key is sent to the server as the passphrase and also kept in the app's
        // preferences.
        assertEquals("MANUAL", server.store.account.securityType);
        assertEquals("Sunny2day", server.store.account.passPhrase);
        assertEquals("Sunny2day", app.preferencesService.getCryptoKey());
    }

    @Test
    public void existingKeyIsCheckedByTheServer() throws Exception {
        // The account already has a manual key, so logIn() leads to the key entry screen instead
        // of the choice screen.
        server.store.account.securityType = "MANUAL";
        server.store.account.passPhrase = "Sunny2day";
        final Intent next = logIn();
        assertEquals(EnterCryptoKeyActivity.class.getName(), next.getComponent().getClassName());
        final Activity enter = start(EnterCryptoKeyActivity.class, next);

        type(enter, R.id.editTextCryptoKey, "Rainy2day");
        click(enter, R.id.buttonValidate);
        // A wrong key is refused with a toast, and nothing is stored on the device.
        waitForToast(enter.getString(R.string.CRYPTOKEY_ERROR));
        assertFalse(app.preferencesService.hasCryptoKey());

        type(enter, R.id.editTextCryptoKey, "Sunny2day");
        click(enter, R.id.buttonValidate);
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(enter).getComponent().getClassName());
        assertEquals("Sunny2day", app.preferencesService.getCryptoKey());
    }

    @Test
    public void cancellingTheKeyLogsOut() throws Exception {
        server.store.account.securityType = "MANUAL";
        server.store.account.passPhrase = "Sunny2day";
        final Activity enter = start(EnterCryptoKeyActivity.class, logIn());
        click(enter, R.id.buttonCancel);
        assertEquals(DisconnectedHomeActivity.class.getName(),
                waitForStartedActivity(enter).getComponent().getClassName());
        // Cancelling logs out: the access token is gone and the stored config is cleared.
        assertFalse(app.getOauthService().getHasAccessToken());
        assertNull(app.preferencesService.getConfig());
    }

    /**
     * Sets the text directly on the field, without key events.
     */
    private static void type(final Activity activity, final int id, final String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
