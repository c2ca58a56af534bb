package com.ixlalor.mobile.android.sharebox.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** A share link opened in the app is imported into the account. */
public class ImportShareTest extends ShareBoxTestCase {

    private Intent link(final String key) {
        // The scheme is read from a string resource, so the URI here always uses the app's current
        // scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.IMPORT_SCHEME) + "://" + key));
    }

    private Store.Share sharedFile() {
        final Store.Entry file = server.store.putFile("From Alice/notes.txt", "hello");
        return server.store.createShare("DIRECT_LINK", List.of(file.id), false);
    }

    @Test
    public void linkIsImported() throws Exception {
        final Store.Share share = sharedFile();
        logInWithProtection();
        final Intent link = link(share.key);
        // resolveActivity checks that the package manager routes the link to this activity, which
        // starting the activity directly would not prove.
        assertEquals(ImportShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(ImportShareActivity.class, link);
        waitForToast(app.getString(R.string.IMPORTING_SHARE));
        // The store records each imported key. The first entry must be this share's key.
        assertEquals(share.key, server.store.imports.get(0));
        // After the import, the file's name appears among the children of the root folder.
        assertTrue(server.store.children(server.store.root()).stream().anyMatch(e -> e.name.equals("notes.txt")));
    }

    @Test
    public void unknownLinkFails() throws Exception {
        logInWithProtection();
        // No share was created with this key.
        start(ImportShareActivity.class, link("0123456789abcdef"));
        waitForToast(app.getString(R.string.IMPORT_FAILED));
        assertTrue(server.store.imports.isEmpty());
    }

    @Test
    public void importNeedsALogin() {
        start(ImportShareActivity.class, link(sharedFile().key));
        // Without a login the toast is checked at once with ShadowToast, with no wait before it.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.YOU_MUST_CONNECT)));
        assertTrue(server.store.imports.isEmpty());
    }
}
