/*
 * Checks that the authenticator held by GoogleCastManager gives an access URL that the server
 * answers with 200. It also checks that the authenticator passes a key passphrase only once the
 * user has set a crypto key. authenticate turns the callback API into a blocking call.
 */
package com.ixlalor.mobile.android.sharebox.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Cast device can't be reached here, so this runs the part the app does for one before casting:
 * the authenticator it gives to its GoogleCastManager gets an access URL that the device will open.
 */
public class CastAuthenticationTest extends ShareBoxTestCase {

    @Test
    public void theCastDeviceGetsAnAccessUrlTheServerAccepts() throws Exception {
        logInWithProtection();
        // The authenticator is a private field, so it is read by reflection.
        final GoogleCastManager.GoogleCastAuthenticator authenticator =
                ReflectionHelpers.getField(app.getGoogleCastManager(), "authenticator");

        final GoogleCastManager.DeviceAuthenticatorInformation info = authenticate(authenticator);
        // With no crypto key set, the information carries no passphrase.
        assertNull(info.getKeyPassphrase());
        final HttpURLConnection access = (HttpURLConnection) new URL(info.getAuthUrl()).openConnection();
        assertEquals(200, access.getResponseCode());

        // The passphrase is read at the time of each request, so setting a key changes the next
        // result.
        app.preferencesService.setCryptoKey("my own passphrase");
        assertEquals("my own passphrase", authenticate(authenticator).getKeyPassphrase());
    }

    private static GoogleCastManager.DeviceAuthenticatorInformation authenticate(
            final GoogleCastManager.GoogleCastAuthenticator authenticator) {
        // The reference holds either the information or the string "failed", so a failure also
        // ends the wait. The cast on return then throws ClassCastException, which fails the test.
        final AtomicReference<Object> result = new AtomicReference<>();
        authenticator.generateDeviceAuthenticationInfo(new GoogleCastManager.DeviceAuthenticationInfoCallback() {
            @Override
            public void onDeviceAuthenticationInfoGenerated(
                    final GoogleCastManager.DeviceAuthenticatorInformation info) {
                result.set(info);
            }

            @Override
            public void onDeviceAuthenticationInfoGenerationFailed() {
                result.set("failed");
            }
        });
        waitUntil(() -> result.get() != null);
        return (GoogleCastManager.DeviceAuthenticatorInformation) result.get();
    }
}
