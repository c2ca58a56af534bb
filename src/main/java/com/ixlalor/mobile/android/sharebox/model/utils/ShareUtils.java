package com.ixlalor.mobile.android.sharebox.model.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareType;

import java.util.ArrayList;
import java.util.Date;

/**
 * Helpers for shares and their recipients.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * A sample mail share, shown as a placeholder when the user has no share yet: made now, three
     * files, sent to two recipients of whom one opened it once.
     */
    public static Share buildFakeShare() {
        final Share share = new Share();
        share.creationDate = new Date();
        share.type = ShareType.MAIL;
        share.isEnabled = true;
        share.filesCount = 3;
        share.nbAccess = 1;
        share.items = new ArrayList<>();
        share.recipients = new ArrayList<>();
        final ShareRecipient opened = new ShareRecipient();
        opened.accessed = true;
        opened.lastAccessDate = share.creationDate;
        share.recipients.add(opened);
        share.recipients.add(new ShareRecipient());
        return share;
    }

    /**
     * The name to show for a recipient: "First Last" when a name is known, the email otherwise.
     */
    public static String getRecipientName(final ShareRecipient recipient) {
        final boolean hasFirstName = !TextUtils.isEmpty(recipient.firstName);
        final boolean hasLastName = !TextUtils.isEmpty(recipient.lastName);
        if (hasFirstName && hasLastName) {
            return recipient.firstName + " " + recipient.lastName;
        } else if (hasFirstName) {
            return recipient.firstName;
        } else if (hasLastName) {
            return recipient.lastName;
        }
        return recipient.email;
    }

    /**
     * Reads a contact picked in the phone's address book (a Contacts URI) into a recipient: its
     * first email, primary first, and its given and family names, or else its display name as
     * first name. The email is null when the contact has none. Null only for a null URI.
     */
    public static ShareRecipient onPickPhoneContactResult(final Context context, final Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        final ShareRecipient recipient = new ShareRecipient();
        final ContentResolver resolver = context.getContentResolver();
        String contactId = null;
        String displayName = null;
        try (Cursor cursor = resolver.query(contactUri,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                displayName = cursor.getString(1);
            }
        }
        if (contactId == null) {
            return recipient;
        }

        final String[] selectionArgs = { contactId };
        try (Cursor cursor = resolver.query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
                Email.CONTACT_ID + "=?", selectionArgs, Email.IS_PRIMARY + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                recipient.email = cursor.getString(0);
            }
        }

        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME },
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                recipient.firstName = cursor.getString(0);
                recipient.lastName = cursor.getString(1);
            }
        }
        // A contact without a name shows its email as display name, which is no name either.
        if (TextUtils.isEmpty(recipient.firstName) && TextUtils.isEmpty(recipient.lastName)
                && !TextUtils.equals(displayName, recipient.email)) {
            recipient.firstName = displayName;
        }
        return recipient;
    }

    /**
     * A recipient for the given contact, or null for a null contact.
     */
    public static ShareRecipient toShareRecipient(final SBContact contact) {
        if (contact == null) {
            return null;
        }
        final ShareRecipient recipient = new ShareRecipient();
        recipient.email = contact.email;
        recipient.firstName = contact.firstName;
        recipient.lastName = contact.lastName;
        return recipient;
    }
}
