/*
 * Checks the token handling with the server's OAuth controls. When the access tokens have expired,
 * a listing still succeeds and the config stays. When every grant is revoked, the listing throws
 * TOKEN_INVALID and both the token and the config are cleared.
 */
package com.ixlalor.mobile.android.sharebox.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;

import org.junit.Test;

import java.util.List;

/** The access token that every request carries: refreshed when it expires, the user logged out when it is refused. */
public class SessionTest extends ShareBoxTestCase {

    @Test
    public void expiredAccessTokenIsRefreshed() throws Exception {
        openHome();
        // The folder is created after the home screen loads, so seeing it proves that a new
        // request succeeded.
        server.store.createFolder(server.store.root(), "Later");
        // The next request is sent with an access token the server no longer accepts.
        server.oauth().expireAccessTokens();
        final List<Item> items = app.getOperationService().getItemsSynchronous("test", server.store.rootId);
        assertEquals("Later", items.get(0).name);
        // The config is still there, so the refresh did not log the user out.
        assertNotNull(app.preferencesService.getConfig());
    }

    @Test
    public void revokedLoginLogsOut() throws Exception {
        openHome();
        server.oauth().revokeAll();
        try {
            app.getOperationService().getItemsSynchronous("test", server.store.rootId);
            // Reached only if the listing does not throw.
            fail();
        } catch (FatalOperationException e) {
            assertEquals(FatalOperationException.FatalErrorType.TOKEN_INVALID, e.getErrorType());
        }
        assertFalse(app.getOauthService().getHasAccessToken());
        assertNull(app.preferencesService.getConfig());
    }
}
