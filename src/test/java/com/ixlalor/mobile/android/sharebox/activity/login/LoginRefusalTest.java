package com.ixlalor.mobile.android.sharebox.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Store;

public class LoginRefusalTest extends ShareBoxTestCase {

    @Test
    public void refusedAccountStaysLoggedOutWithTheMatchingMessage() throws Exception {
        server.store.account.refusal = Store.Refusal.BLOCKED;
        final AppCompatActivity blocked = logInRefused();
        waitUntil(() -> blocked.getSupportFragmentManager()
                .findFragmentByTag(DisconnectedHomeActivity.TAG_BLOCKED_ACCOUNT) != null);
        final Dialog blockedDialog = ShadowDialog.getLatestDialog();

        server.store.account.refusal = Store.Refusal.TOO_MANY_DEVICES;
        final AppCompatActivity tooMany = logInRefused();
        waitUntil(() -> ShadowDialog.getLatestDialog() != blockedDialog
                && message(ShadowDialog.getLatestDialog()) != null);
        assertEquals(tooMany.getString(R.string.TOO_MANY_DEVICES_ERROR), message(ShadowDialog.getLatestDialog()));

        assertFalse(app.getOauthService().getHasAccessToken());
        assertNull(shadowOf(blocked).getNextStartedActivity());
        assertNull(shadowOf(tooMany).getNextStartedActivity());
    }

    private static String message(final Dialog dialog) {
        final TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    /** The login of ShareBoxTestCase.logIn, up to the browser's answer, for a login that fails. */
    private AppCompatActivity logInRefused() throws Exception {
        final AppCompatActivity login = start(DisconnectedHomeActivity.class);
        click(login, R.id.connect_button);
        final ShadowActivity.IntentForResult browserRequest = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        final AuthorizationRequest request =
                AuthorizationRequest.jsonDeserialize(browserRequest.intent.getStringExtra("authRequest"));
        final HttpURLConnection page = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        final Uri redirect = Uri.parse(page.getHeaderField("Location"));
        page.disconnect();
        final AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(redirect).build();
        shadowOf(login).receiveResult(browserRequest.intent, Activity.RESULT_OK, response.toIntent());
        return login;
    }
}
