/*
 * Drives the share-by-mail screen: openShareByMail selects a row, runs the share action, checks
 * that the started intent targets ShareMailFileActivity, starts it and types one recipient into
 * the token field. It keeps the home activity and that intent in fields so a test can later return
 * the mail screen's result to the home screen. The first test sets options and sends, then checks
 * the stored share, the OK result carrying recipients to fill, and the snackbar whose action opens
 * FillContactActivity with the same list. The second turns on securing without a password and
 * expects an error, an unfinished screen and no share.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.FillContactActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.ShareMailFileActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.ui.token.TokenEditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The selection shared by mail. */
public class ShareByMailTest extends FilesTestCase {

    /**
     * Set by openShareByMail and read later by returnResult, so a test must open the mail screen
     * before handing back its result.
     */
    private MainActivity main;
    private Intent intent;

    private ShareMailFileActivity openShareByMail(final String name) throws Exception {
        main = openHome();
        selectAndDo(main, name, R.id.menu_share);
        intent = waitForStartedActivity(main);
        assertEquals(ShareMailFileActivity.class.getName(), intent.getComponent().getClassName());
        final ShareMailFileActivity mail = start(ShareMailFileActivity.class, intent);
        final EditText recipient = ((TokenEditText) mail.findViewById(R.id.editTextToken)).getEditText();
        recipient.setText("bob@example.com");
        // Fires the done editor action after typing, which the token field is expected to turn
        // into a recipient; the first test checks that the address reached the stored share.
        recipient.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return mail;
    }

    @Test
    public void folderIsSharedWithTheRecipientAndTheChosenOptions() throws Exception {
        final Store.Entry folder = server.store.createFolder(server.store.root(), "Trip");
        final ShareMailFileActivity mail = openShareByMail("Trip");
        ((EditText) mail.findViewById(R.id.editTextSubject)).setText("Our trip");
        // Each click flips a switch. The assertions expect isWritable and notify to be true while
        // isSecured stays false, so these two switches must start off.
        click(mail, R.id.switchRightToAdd);
        click(mail, R.id.switchNotification);
        shadowOf(mail).clickMenuItem(R.id.menuSend);
        // Sending completes asynchronously; waiting for the screen to finish means the share is
        // stored and the result is set.
        waitUntil(mail::isFinishing);

        final Store.Share share = server.store.shares.values().iterator().next();
        assertEquals("MAIL", share.type);
        assertEquals(List.of(folder.id), share.itemIds);
        assertEquals("bob@example.com", share.recipients.get(0).email);
        assertEquals("Our trip", share.msgTitle);
        assertTrue(share.isWritable);
        assertTrue(share.notify);
        assertFalse(share.isSecured);
        assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
        final ArrayList<ShareRecipient> toFill = shadowOf(mail).getResultIntent()
                .getParcelableArrayListExtra(ShareMailFileActivity.EXTRA_RECIPIENTS_TO_FILL);
        assertEquals("bob@example.com", toFill.get(0).email);

        // back on the files, a snackbar offers to name the recipient
        returnResult(main, intent, mail);
        final View content = main.findViewById(android.R.id.content);
        waitUntil(() -> shows(content, main.getString(R.string.SHARE_BY_MAIL_SUCCESS)));
        find(content, main.getString(R.string.NAME_RECIPIENT)).performClick();
        final Intent fill = waitForStartedActivity(main);
        assertEquals(FillContactActivity.class.getName(), fill.getComponent().getClassName());
        // The fill request must carry a list equal to the recipients that came back in the mail
        // screen's result.
        assertEquals(toFill, fill.getParcelableArrayListExtra(FillContactActivity.EXTRA_RECIPIENTS_TO_FILL));
    }

    @Test
    public void securedShareWithoutPasswordIsRefused() throws Exception {
        server.store.putFile("notes.txt", "hello");
        final ShareMailFileActivity mail = openShareByMail("notes.txt");
        click(mail, R.id.switchSecured);
        shadowOf(mail).clickMenuItem(R.id.menuSend);
        // The refusal shows up as text in the content view, and the screen must stay open so the
        // user can add a password.
        waitUntil(() -> shows(mail.findViewById(android.R.id.content), mail.getString(R.string.SHARE_BY_MAIL_NO_PASSWORD)));
        assertFalse(mail.isFinishing());
        // An empty shares map shows that the password check stopped the request before any share
        // was created.
        assertTrue(server.store.shares.isEmpty());
    }
}
