/*
 * Walks the dissociate flow from settings. After the user confirms, the app opens an end-session
 * page for the browser. When the user comes back with a cancelled result, the app must open the
 * disconnected home screen as a fresh task and drop the token, config, root item and system
 * account. configStatus then queries the stub server with the access token read before the
 * dissociation. That token must be refused with 401, and the server's push tokens must be emptied.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.push.FcmListenerService;

import net.openid.appauth.AuthState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class DissociateTest extends ShareBoxTestCase {

    @Test
    public void dissociateBansTheDeviceAndClearsTheUser() throws Exception {
        final MainActivity main = openHome();
        // The access token is saved before the flow, so the server can later be asked whether it
        // still accepts it.
        final String token = AuthState.jsonDeserialize(app.preferencesService.getAuthState()).getAccessToken();
        // A push token is handed to the service and pushed to the server, so the final check can
        // see it removed.
        Robolectric.buildService(FcmListenerService.class).create().get().onNewToken("token-1");
        waitUntil(() -> app.preferencesService.isFCMTokenPushed());
        final Activity settings = start(SettingsActivity.class, SettingsActivity.newIntent(main, false));
        // Clearing earlier starts makes the next started activity the one that follows the
        // dissociation.
        shadowOf(settings).clearNextStartedActivities();
        click(settings, R.id.buttonDissociate);
        confirm();
        final ShadowActivity.IntentForResult endSession = lastRequest(settings);
        assertEquals(Intent.ACTION_VIEW, endSession.intent.getAction());
        // The browser ends the sign-in there and the user comes back: the device ban ends the app's tokens.
        browse(endSession.intent.getData());
        // The app must finish the dissociation even though the browser hands back a cancelled
        // result.
        shadowOf(settings).receiveResult(endSession.intent, Activity.RESULT_CANCELED, null);

        final Intent next = waitForStartedActivity(settings);
        assertEquals(DisconnectedHomeActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means no earlier screen stays below the disconnected home.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app.getOauthService().getHasAccessToken());
        assertNull(app.preferencesService.getConfig());
        assertNull(app.getModelBeanService().getRootItem());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.ixlalor.sosphotos.acc").length);
        // Both conditions are polled together, since the server applies the ban after the app has
        // moved on.
        waitUntil(() -> configStatus(token) == 401 && server.store.pushTokens.isEmpty());
    }

    /**
     * Returns the HTTP status of the config endpoint for this bearer token. The connection is
     * disconnected after the status is read, and an I/O failure becomes an AssertionError, so it
     * need not be declared inside the wait lambda.
     */
    private static int configStatus(final String token) {
        try {
            final HttpURLConnection connection =
                    (HttpURLConnection) new URL("https://localhost/rest/config").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (final java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
