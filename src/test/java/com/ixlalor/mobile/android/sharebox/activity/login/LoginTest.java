/*
 * Runs the app's entry flow against the stub server. Starting the main screen with no session must
 * hand off to the disconnected home screen. After the shared logIn helper, the next screen must be
 * the crypto key screen, with an access token held, the server account's mail in the stored config
 * and a root item loaded.
 */
package com.ixlalor.mobile.android.sharebox.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.cryptokey.CryptoKeyActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

public class LoginTest extends ShareBoxTestCase {

    @Test
    public void startWithoutLoginOpensLoginScreen() {
        final MainActivity main = start(MainActivity.class);
        // waitForStartedActivity returns the intent that main started, so this checks the redirect
        // rather than main itself.
        assertEquals(DisconnectedHomeActivity.class.getName(),
                waitForStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void loginStoresTheAccountAndAsksForTheProtection() throws Exception {
        final Intent next = logIn();
        assertEquals(CryptoKeyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getOauthService().getHasAccessToken());
        assertEquals(server.store.account.userMail, app.preferencesService.getConfig().userMail);
        assertNotNull(app.getModelBeanService().getRootItem());
    }
}
