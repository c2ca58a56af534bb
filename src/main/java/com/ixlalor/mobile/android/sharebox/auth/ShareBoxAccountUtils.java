package com.ixlalor.mobile.android.sharebox.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncUtils;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncUtils;

/**
 * Manages the ShareBox account for the app.
 */
public class ShareBoxAccountUtils {

    /**
     * Create an account for the app.
     * 
     * @param context context use to access the AccountManager
     * @param accountName account name
     * @return a reference to the created account
     */
    public static Account createAccount(final Context context, final String accountName) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // The account type string must stay identical to the one queried in getAccount, or the
        // created account will never be found.
        final Account account = new Account(accountName, "com.ixlalor.sosphotos.acc");
        // No password and no user data are stored. If this name and type already exist the call
        // returns false, which is ignored, and sync is still configured.
        accountManager.addAccountExplicitly(account, null, null);

        NotesSyncUtils.configureNotesSync(account, true);
        GallerySyncUtils.configureGallerySync(account, true);
        return account;
    }

    /**
     * Returns the ShareBox account for the app.
     * 
     * @param context context use to access the AccountManager
     * @return null if no account, else the existing account
     */
    public static Account getAccount(final Context context) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] shareBoxAccounts = accountManager
                .getAccountsByType("com.ixlalor.sosphotos.acc");
        // Zero accounts and more than one account both give null, so removeAccount also does
        // nothing when duplicates exist.
        final Account shareBoxAccount = shareBoxAccounts.length == 1 ? shareBoxAccounts[0] : null;
        if (shareBoxAccount != null) {
            // Every lookup reconfigures sync, here with false, while createAccount passes true to
            // the same calls.
            NotesSyncUtils.configureNotesSync(shareBoxAccount, false);
            GallerySyncUtils.configureGallerySync(shareBoxAccount, false);
        }
        return shareBoxAccount;
    }

    /**
     * Delete the unique ShareBox account.
     * 
     * @param context context use to access the AccountManager
     */
    public static void removeAccount(final Context context) {
        final Account shareBoxAccount = ShareBoxAccountUtils.getAccount(context);
        if (shareBoxAccount == null) {

            // Nothing to do
            return;
        }

        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.removeAccount(shareBoxAccount, null, null);
    }
}
