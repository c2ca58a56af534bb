/*
 * Combines four transfer sources behind one facade keyed by TransferCenterType: a bound file
 * transfer service, the instant upload manager, the gallery sync state holder and the sync
 * manager. The constructor gives each source a progress callback that leads into
 * fireOnTransferProgress, which reposts to the handler's thread and notifies every registered
 * listener. Query and cancel methods dispatch on the type. The background upload source exists
 * only after the service connection delivers its binder, so every access to it is null-checked.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncStateHolder;
import com.ixlalor.mobile.android.sharebox.manager.InstantUploadManager;
import com.ixlalor.mobile.android.sharebox.manager.SyncManager;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;

import java.util.HashSet;
import java.util.List;

public class TransferCenterAgregator {

    /**
     * The no-argument Handler attaches to the Looper of the thread that constructs the aggregator,
     * so listeners run on that thread, and construction needs a thread with a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * A HashSet keeps a listener added twice registered only once, and the order in which
     * listeners are notified is not defined.
     */
    private HashSet<OnTransferCenterProgressListener> mOnTransferCenterProgressListeners = new HashSet<OnTransferCenterProgressListener>();

    /**
     * Stays null until onServiceConnected receives a FileTransferService.LocalBinder, and stays
     * null if the binder has any other type.
     */
    private TransferCenterServiceObservable mUploadOperationService;
    private InstantUploadManager instantUploadManager;
    private GallerySyncStateHolder mGallerySyncStateHolder;
    private SyncManager mSyncManager;

    public interface OnTransferCenterProgressListener {
	void onTransferProgress();
    }

    public TransferCenterAgregator(Context context, InstantUploadManager instantUploadManager,
	    GallerySyncStateHolder gallerySyncStateHolder, SyncManager syncManager) {
	// The three manager bindings finish synchronously, while bindUploadThread only requests a
	// connection, so right after construction the background upload source is the only one that
	// can be missing.
	bindInstantUpload(instantUploadManager);
	bindUploadThread(context);
	bindGallerySyncStateHolder(gallerySyncStateHolder);
	bindSyncService(syncManager);
    }

    private void bindGallerySyncStateHolder(GallerySyncStateHolder gallerySyncStateHolder) {
	this.mGallerySyncStateHolder = gallerySyncStateHolder;
	this.mGallerySyncStateHolder.setOnProgressChangedCallback(() -> {
            fireOnTransferProgress();
        });
    }

    private void bindInstantUpload(InstantUploadManager instantUploadManager) {
	this.instantUploadManager = instantUploadManager;
	this.instantUploadManager.setOnProgressChangedCallback(() -> {
            fireOnTransferProgress();
        });
    }

    private void bindSyncService(SyncManager syncManager) {
	this.mSyncManager = syncManager;
	this.mSyncManager.setOnProgressChangedCallback(() -> {
            fireOnTransferProgress();
        });
    }

    private void bindUploadThread(Context context) {
	// BIND_AUTO_CREATE creates the service if it is not running, and the connection result comes
	// later through onServiceConnected rather than before the constructor returns.
	context.bindService(new Intent(context, FileTransferService.class), new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
		// A binder of another type leaves mUploadOperationService null, so BACKGROUND_UPLOAD
		// queries keep falling back to the instant upload manager and its cancels do nothing.
		if (!(service instanceof FileTransferService.LocalBinder)) {
		    return;
		}
		FileTransferService backgroundOperationService = ((FileTransferService.LocalBinder) service).getService();
		mUploadOperationService = backgroundOperationService.getUploadOperationService();
		mUploadOperationService.setOnProgressChangedCallback(() -> {
                    fireOnTransferProgress();
                });
	    }
	}, Context.BIND_AUTO_CREATE);
    }

    private void fireOnTransferProgress() {
	// Posting moves the notification from whatever thread a source calls its callback on to the
	// handler's thread, and also runs it after the current call finishes.
	mHandler.post(() -> {
            for (OnTransferCenterProgressListener listener : mOnTransferCenterProgressListeners) {
        	listener.onTransferProgress();
            }
        });
    }

    public void addOnTransferCenterProgressListener(OnTransferCenterProgressListener listener) {
	mOnTransferCenterProgressListeners.add(listener);
    }

    public void cancel(TransferCenterType type, TransferCenterServiceItemObservable item) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    // Unlike the query methods, cancelling a background upload before the service is bound
	    // does nothing instead of falling through to instant upload.
	    if (mUploadOperationService != null)
		mUploadOperationService.cancel(item);
	    break;
	case INSTANT_UPLOAD:
	    instantUploadManager.cancel(item);
	    break;
	case GALLERY_SYNC:
	    mGallerySyncStateHolder.cancel(item);
	    break;
	case ITEM_SYNC:
	    mSyncManager.cancel(item);
	    break;
	}
    }

    /**
     * Sums one count per source: progress() for the background and instant upload sources, and
     * total minus progress for gallery sync and item sync. For example, upload 3, instant 2,
     * gallery 10 total with 4 done, and sync 5 total with 5 done give 3 + 2 + 6 + 0 = 11.
     */
    public int globalRemaining() {
	int remaining = 0;
	if (mUploadOperationService != null)
	    remaining += mUploadOperationService.progress();
	remaining += instantUploadManager.progress();
	remaining += mGallerySyncStateHolder.total() - mGallerySyncStateHolder.progress();
	remaining += mSyncManager.total() - mSyncManager.progress();
	return remaining;
    }

    /**
     * Every current constant returns true, so the final false is reached only by a constant that
     * has no case here.
     */
    public boolean isCancellable(TransferCenterType type) {
	switch (type) {
	case GALLERY_SYNC:
	case BACKGROUND_UPLOAD:
	case INSTANT_UPLOAD:
	case ITEM_SYNC:
	    return true;
	}
	return false;
    }

    public boolean isItemsObservable(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		return mUploadOperationService.isItemsObservable();
	    // falls through to the instant upload manager while the service is not bound
	case INSTANT_UPLOAD:
	    return instantUploadManager.isItemsObservable();
	case GALLERY_SYNC:
	    return mGallerySyncStateHolder.isItemsObservable();
	case ITEM_SYNC:
	    return mSyncManager.isItemsObservable();
	}
	return false;
    }

    public List<TransferCenterServiceItemObservable> items(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		return mUploadOperationService.items();
	    // falls through to the instant upload manager while the service is not bound
	case INSTANT_UPLOAD:
	    return instantUploadManager.items();
	case GALLERY_SYNC:
	    return mGallerySyncStateHolder.items();
	case ITEM_SYNC:
	    return mSyncManager.items();
	}
	// An unhandled type yields null rather than an empty list.
	return null;
    }

    public int progress(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		return mUploadOperationService.progress();
	    // falls through to the instant upload manager while the service is not bound
	case INSTANT_UPLOAD:
	    return instantUploadManager.progress();
	case GALLERY_SYNC:
	    return mGallerySyncStateHolder.progress();
	case ITEM_SYNC:
	    return mSyncManager.progress();
	}
	return 0;
    }

    public void removeOnTransferCenterProgressListener(OnTransferCenterProgressListener listener) {
	mOnTransferCenterProgressListeners.remove(listener);
    }

    public boolean starting(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		return mUploadOperationService.starting();
	    // falls through to the instant upload manager while the service is not bound
	case INSTANT_UPLOAD:
	    return instantUploadManager.starting();
	case GALLERY_SYNC:
	    return mGallerySyncStateHolder.starting();
	case ITEM_SYNC:
	    return mSyncManager.starting();
	}
	return false;
    }

    public int total(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		return mUploadOperationService.total();
	    // falls through to the instant upload manager while the service is not bound
	case INSTANT_UPLOAD:
	    return instantUploadManager.total();
	case GALLERY_SYNC:
	    return mGallerySyncStateHolder.total();
	case ITEM_SYNC:
	    return mSyncManager.total();
	}
	return 0;
    }

    public enum TransferCenterType {
	BACKGROUND_UPLOAD, INSTANT_UPLOAD, GALLERY_SYNC, ITEM_SYNC;
    }

    /**
     * Cancels a whole source, and like the per-item cancel, it does nothing for BACKGROUND_UPLOAD
     * while the service is unbound.
     */
    public void cancel(TransferCenterType type) {
	switch (type) {
	case BACKGROUND_UPLOAD:
	    if (mUploadOperationService != null)
		mUploadOperationService.cancel();
	    break;
	case INSTANT_UPLOAD:
	    instantUploadManager.cancel();
	    break;
	case GALLERY_SYNC:
	    mGallerySyncStateHolder.cancel();
	    break;
	case ITEM_SYNC:
	    mSyncManager.cancel();
	    break;
	}
    }
}
