/*
 * Hosts the single GallerySyncAdapter for the sync framework and also takes the cancel command
 * from the syncing notification. onCreate builds the adapter once under a lock, and onBind hands
 * out its binder. onStartCommand turns ACTION_CANCEL into ContentResolver.cancelSync for the app
 * account.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;

import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public class GallerySyncService extends Service {

    public final static String ACTION_CANCEL = "CANCEL";

    /**
     * Static, so every instance of the service shares one adapter; the lock keeps two concurrent
     * onCreate calls from building two.
     */
    private static GallerySyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GallerySyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            ShareBoxLogger.d(this, "GallerySyncService.onStartCommand action=" + action);
            if (ACTION_CANCEL.equals(action)) {
                ContentResolver.cancelSync(ShareBoxAccountUtils.getAccount(this), "com.ixlalor.sosphotos.gallery.stub.provider");
            }
        }

        // Not sticky, since the service is only started to forward a cancel and need not be
        // restarted.
        return START_NOT_STICKY;
    }

}
