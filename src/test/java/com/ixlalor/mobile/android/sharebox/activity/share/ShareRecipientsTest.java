/*
 * Opens the recipients of a mail share from its cell in the shares tab. The test adds addresses
 * through the manual-entry dialog, deletes one recipient and resends the share. After each step it
 * checks both the server's share and the list adapter, so that the screen and the server agree.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ixlalor.mobile.android.sharebox.R;

import org.junit.Test;

import java.util.List;

import stubserver.Store;

/** The recipients of a share, opened from its cell in the shares tab. */
public class ShareRecipientsTest extends ShareTestCase {

    @Test
    public void recipientIsAddedDeletedAndTheShareResent() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final Store.Share share = server.store.createShare("MAIL", List.of(file.id), false);
        server.store.addRecipient(share, "bob@example.com", null, null);
        // Clicking the contacts area of the first cell starts the recipients activity.
        // waitForStartedActivity returns the intent for it.
        openShares(1).getChildAt(0).findViewById(R.id.linearLayoutContacts).performClick();
        final ShareRecipientsActivity recipients = start(ShareRecipientsActivity.class, waitForStartedActivity(main));
        final ListView list = recipients.findViewById(R.id.listViewRecipients);
        assertEquals(1, list.getAdapter().getCount());

        for (final String address : new String[] { "paul@", "carol@example.com" }) {
            shadowOf(recipients).clickMenuItem(R.id.menu_add_manually);
            // The dialog is looked up again by its fragment tag on each round, after each menu
            // click.
            final DialogFragment pick = (DialogFragment) recipients.getSupportFragmentManager().findFragmentByTag("add_recipient_manually");
            // The address goes into the first AutoCompleteTextView found in the dialog's view
            // tree.
            find(pick.getDialog().getWindow().getDecorView(), AutoCompleteTextView.class).get(0).setText(address);
            pick.getDialog().findViewById(R.id.buttonAction2).performClick();
            // idle runs the queued main-looper work, so the next menu click starts from a settled
            // screen.
            idle();
        }
        waitUntil(() -> share.recipients.size() == 2 && list.getAdapter().getCount() == 2);
        assertEquals("carol@example.com", share.recipients.get(1).email);

        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        confirm();
        waitUntil(() -> share.recipients.size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("carol@example.com", share.recipients.get(0).email);

        shadowOf(recipients).clickMenuItem(R.id.menuResend);
        waitForToast(recipients.getString(R.string.SHARE_BY_MAIL_RESEND_SUCCESS));
        // resendCount on the server's share shows that exactly one resend reached the server.
        assertEquals(1, share.resendCount);
    }
}
