/*
 * Covers two ways of sharing a link to one file. In the first, the dialog fragment tagged
 * share_link is polled until its mLink field is set. The store must then hold a share of type
 * DIRECT_LINK for exactly that file, the dialog must display the link, and its first action button
 * must put a URL built from the share's key on the clipboard. In the second, an app able to
 * receive plain text is registered, and the started chooser must wrap an ACTION_SEND intent aimed
 * at that app whose text carries the same kind of URL.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.ui.dialog.ShareLinkDialogFragment;

import org.junit.Test;

import java.util.List;

import stubserver.Store;

/** A link to the selection, copied to the clipboard or sent to another app. */
public class ShareByLinkTest extends FilesTestCase {

    @Test
    public void linkIsCopiedToTheClipboard() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_sharelink);
        final ShareLinkDialogFragment dialog =
                (ShareLinkDialogFragment) main.getSupportFragmentManager().findFragmentByTag("share_link");
        // mLink is filled asynchronously, so reading the store before it is set could find no
        // share yet.
        waitUntil(() -> dialog.mLink != null);
        // Takes the first share found; this test creates only one, so there is no ambiguity.
        final Store.Share share = server.store.shares.values().iterator().next();
        assertEquals("DIRECT_LINK", share.type);
        assertEquals(List.of(file.id), share.itemIds);
        final Dialog shown = dialog.getDialog();
        assertTrue(shows(shown.getWindow().getDecorView(), dialog.mLink));
        shown.findViewById(R.id.buttonAction1).performClick();
        final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("https://localhost/s/" + share.key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linkIsSentToAnotherApp() throws Exception {
        final IntentFilter takesText = new IntentFilter(Intent.ACTION_SEND);
        takesText.addCategory(Intent.CATEGORY_DEFAULT);
        takesText.addDataType("text/plain");
        // The filter matches ACTION_SEND with the default category and text/plain, so an app
        // exists that can take the link; the assertions below expect the inner intent to name its
        // package.
        installActivity("test.messenger", takesText);
        server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_sharelink_social);
        final Intent chooser = waitForStartedActivity(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("test.messenger", sent.getPackage());
        final String key = server.store.shares.values().iterator().next().key;
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://localhost/s/" + key));
    }
}
