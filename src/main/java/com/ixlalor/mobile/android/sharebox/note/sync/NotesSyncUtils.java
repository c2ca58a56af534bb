package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

/**
 * Configures a notes sync account and periodic sync.
 */
public class NotesSyncUtils {

	public static void addPeriodicSync(final Account account, final int seconds) {
		// Calling this again with the same account, authority and empty extras replaces the
		// previous period instead of adding another one.
		ContentResolver.addPeriodicSync(account, "com.ixlalor.sosphotos.notes.provider", new Bundle(), seconds);
	}

	public static void askFullSync(final Account account) {
		ContentResolver.requestSync(account, "com.ixlalor.sosphotos.notes.provider", new Bundle());
	}

	/**
	 * Configure the given account to automatically sync notes. This operation
	 * might be called each time app is started but sync will be done only if
	 * account isn't already syncable except when
	 * <code>forceNotesSyncToReconfigure</code> is set to true.
	 * 
	 * @param account
	 *            Which account should be configured for sync.
	 * @param forceNotesSyncToReconfigure
	 *            Should sync be reconfigured despite it's already fully
	 *            configured.
	 */
	public static void configureNotesSync(final Account account, final boolean forceNotesSyncToReconfigure) {

		// A negative value means the syncable state was never set. Zero means sync was turned off,
		// and the account is left alone unless reconfiguration is forced.
		if ((ContentResolver.getIsSyncable(account, "com.ixlalor.sosphotos.notes.provider") < 0)
				|| forceNotesSyncToReconfigure) {

			// First time the given account is used: account's syncable state is
			// set to enable automatic and periodic sync
			ContentResolver.setIsSyncable(account, "com.ixlalor.sosphotos.notes.provider", 1);
			ContentResolver.setSyncAutomatically(account, "com.ixlalor.sosphotos.notes.provider", true);

			// 3600 seconds is one hour.
			addPeriodicSync(account, 3600);

			forceFullSync(account);
		}
	}

	public static void forceFullSync(final Account account) {
		// Pass the settings flags by inserting them in a bundle
		final Bundle settingsBundle = new Bundle();
		// A manual sync skips backoff and the automatic-sync setting; an expedited sync goes to
		// the front of the queue.
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		ContentResolver.requestSync(account, "com.ixlalor.sosphotos.notes.provider", settingsBundle);
	}
}
