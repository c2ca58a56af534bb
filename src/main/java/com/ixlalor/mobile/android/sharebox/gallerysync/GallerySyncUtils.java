/*
 * Configures and triggers the gallery sync for an account. configureGallerySync marks the account
 * syncable with a daily periodic sync, and forceFullSync queues a user-requested run.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

public class GallerySyncUtils {

    public static void configureGallerySync(Account account, boolean forceConfig) {
        // Reconfigures only on first setup (syncable state still unknown, below 0) or on a forced
        // call. Automatic sync is turned off, and 24 * 3600 = 86400 seconds sets a one-day period.
        if (ContentResolver.getIsSyncable(account, "com.ixlalor.sosphotos.gallery.stub.provider") < 0 || forceConfig) {
            ContentResolver.setIsSyncable(account, "com.ixlalor.sosphotos.gallery.stub.provider", 1);
            ContentResolver.setSyncAutomatically(account, "com.ixlalor.sosphotos.gallery.stub.provider", false);

            addPeriodicSync(account, 24 * 3600);
        }
    }

    public static void forceFullSync(final Account account) {
        final Bundle config = new Bundle();
        // Manual and expedited are framework flags. EXTRAS_REQUESTED makes the adapter skip its
        // Wi-Fi and once-a-day checks and show notifications.
        config.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        config.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        config.putBoolean(GallerySyncAdapter.EXTRAS_REQUESTED, true);

        ContentResolver.requestSync(account, "com.ixlalor.sosphotos.gallery.stub.provider", config);
    }

    public static void addPeriodicSync(Account account, final int pollFrequency) {
        // The extras are empty, so periodic runs arrive with EXTRAS_REQUESTED unset and go through
        // the adapter's checks. pollFrequency is in seconds.
        ContentResolver.addPeriodicSync(account, "com.ixlalor.sosphotos.gallery.stub.provider", new Bundle(),
                pollFrequency);
    }
}
