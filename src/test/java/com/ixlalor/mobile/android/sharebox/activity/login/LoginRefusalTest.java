/*
 * Checks that refused logins leave the user signed out. The account refusal in server.store is set
 * to BLOCKED and then to TOO_MANY_DEVICES, with a browser login after each. The first must show
 * the fragment tagged TAG_BLOCKED_ACCOUNT, the second a new dialog with the too-many-devices text.
 * Afterwards no access token is held and neither activity has started another.
 */
package com.ixlalor.mobile.android.sharebox.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class LoginRefusalTest extends ShareBoxTestCase {

    @Test
    public void refusedAccountStaysLoggedOutWithTheMatchingMessage() throws Exception {
        server.store.account.refusal = Store.Refusal.BLOCKED;
        final AppCompatActivity blocked = logInThroughBrowser();
        waitUntil(() -> blocked.getSupportFragmentManager()
                .findFragmentByTag(DisconnectedHomeActivity.TAG_BLOCKED_ACCOUNT) != null);
        final Dialog blockedDialog = ShadowDialog.getLatestDialog();

        server.store.account.refusal = Store.Refusal.TOO_MANY_DEVICES;
        final AppCompatActivity tooMany = logInThroughBrowser();
        // The dialog from the blocked attempt may still be the latest one, so the wait requires a
        // different dialog whose message has loaded.
        waitUntil(() -> ShadowDialog.getLatestDialog() != blockedDialog
                && message(ShadowDialog.getLatestDialog()) != null);
        assertEquals(tooMany.getString(R.string.TOO_MANY_DEVICES_ERROR), message(ShadowDialog.getLatestDialog()));

        assertFalse(app.getOauthService().getHasAccessToken());
        assertNull(shadowOf(blocked).getNextStartedActivity());
        assertNull(shadowOf(tooMany).getNextStartedActivity());
    }

    private static String message(final Dialog dialog) {
        // Returns null for a hidden dialog, a missing message view or an empty message, so the
        // wait above keeps polling until text is actually shown.
        final TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }
}
