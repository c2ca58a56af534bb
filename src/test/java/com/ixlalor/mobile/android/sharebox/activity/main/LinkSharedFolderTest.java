/*
 * Builds a share on the stub server for a folder with one file, logs in, then gives MainActivity
 * the invitation intent. The test waits on the folder's flag in the store to see the link happen.
 * With autoLink the activity links at once; without it a confirmation must be accepted first. The
 * last test holds the store's monitor while the activity goes to the gallery tab and stops. It
 * then checks that the cloud tab is selected only after the activity resumes.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;

/** A folder shared with the user is linked to the account from the invitation notification. */
public class LinkSharedFolderTest extends ShareBoxTestCase {

    /**
     * Set by invitation, so each test calls it before reading these fields.
     */
    private Store.Entry folder;
    private Store.Share share;

    /**
     * The intent of the invitation notification, as push/FcmListenerService builds it: its "link"
     * action links at once, opening the notification asks first.
     */
    private Intent invitation(final boolean autoLink) throws Exception {
        folder = server.store.createFolder(server.store.root(), "Holidays");
        server.store.putFile(folder, "beach.txt", "sand".getBytes());
        share = server.store.createShare("MAIL", List.of(folder.id), false);
        server.store.addRecipient(share, server.store.account.userMail, null, null);
        logInWithProtection();
        // Without this flag a fresh login sends the main screen to onboarding, as the onboarding
        // test shows.
        app.preferencesService.putHasFinishedOnboarding(true);
        final String shareId = String.valueOf(share.id);
        final Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_LINK_SHARE_ID, shareId)
                .putExtra(MainActivity.EXTRA_LINK_SHARE_FOLDER_NAME, "Holidays")
                .putExtra(MainActivity.EXTRA_LINK_SHARE_KEY, share.key)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (autoLink) {
            // The notification id passed along is the hash code of the share id string.
            intent.putExtra(MainActivity.EXTRA_LINK_SHARE_AUTO_LINK, true).putExtra(MainActivity.EXTRA_LINK_SHARE_NOTIF_ID, shareId.hashCode());
        }
        return intent;
    }

    @Test
    public void linkActionLinksTheFolder() throws Exception {
        start(MainActivity.class, invitation(true));
        // The folder's flag in the store turns true once the link has reached the server.
        waitUntil(() -> folder.isSharedFolder);
        assertTrue(share.recipients.get(0).linked);
    }

    @Test
    public void openedInvitationAsksFirst() throws Exception {
        start(MainActivity.class, invitation(false));
        // No link reaches the server until this dialog is accepted.
        confirm();
        waitUntil(() -> folder.isSharedFolder);
    }

    @Test
    public void aLinkThatEndsWhileTheUserIsAwayOpensTheFilesOnReturn() throws Exception {
        final Intent intent = invitation(true);
        final ActivityController<MainActivity> main;
        // The server answers the link only once the user has gone to the gallery and left the app.
        synchronized (server.store) {
            main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            click(main.get(), R.id.tab_gallery);
            // Pause, saved state and stop mimic the user leaving the app while the link is still
            // unanswered.
            main.pause().saveInstanceState(new Bundle()).stop();
        }
        waitUntil(() -> folder.isSharedFolder);
        final long answered = System.currentTimeMillis();
        // Two more seconds pass after the link, so a tab switch made while stopped would have time
        // to show; none may.
        waitUntil(() -> System.currentTimeMillis() > answered + 2_000);
        assertFalse(main.get().findViewById(R.id.tab_cloud).isSelected());

        // Back in the foreground, the finished link must now select the cloud tab.
        main.restart().resume().postResume();
        idle();
        assertTrue(main.get().findViewById(R.id.tab_cloud).isSelected());
    }
}
