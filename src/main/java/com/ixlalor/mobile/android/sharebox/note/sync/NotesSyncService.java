/*
 * Gives the sync framework one shared notes sync adapter: onCreate builds it at most once per
 * process, and onBind returns its binder, relying on Android calling onCreate before onBind.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the single process-wide NotesSyncAdapter for the notes provider's authority.
 */
public class NotesSyncService extends Service {

    private static NotesSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context is passed because the static adapter outlives this
                // service instance.
                sSyncAdapter = new NotesSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
