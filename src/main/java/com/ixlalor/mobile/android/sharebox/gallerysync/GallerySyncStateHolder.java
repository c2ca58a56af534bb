/*
 * Holds the gallery sync's total, progress and starting flag for the transfer center, which reads
 * them through the observable interface and registers a callback for changes. GallerySyncAdapter
 * writes the values from the sync thread. Each change posts the callback to the Handler, so the
 * callback runs on that Handler's looper thread. No per-item entries are exposed, and cancel stops
 * the whole sync.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;

import java.util.Collections;
import java.util.List;

public class GallerySyncStateHolder implements TransferCenterServiceObservable {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the holder.
     */
    private final Handler mHandler = new Handler();

    private final Context mContext;

    private Runnable mOnProgressChangedCallback;

    private int mProgress;

    private int mTotal;

    private boolean mStarting;

    public GallerySyncStateHolder(final Context context) {
        mContext = context;
    }

    @Override
    public void setOnProgressChangedCallback(final Runnable callback) {
        mOnProgressChangedCallback = callback;
    }

    @Override
    public boolean isItemsObservable() {
        return false;
    }

    @Override
    public int total() {
        return mTotal;
    }

    @Override
    public int progress() {
        return mProgress;
    }

    @Override
    public List<TransferCenterServiceItemObservable> items() {
        return Collections.emptyList();
    }

    @Override
    public void cancel() {
        ContentResolver.cancelSync(ShareBoxAccountUtils.getAccount(mContext), "com.ixlalor.sosphotos.gallery.stub.provider");
    }

    @Override
    public void cancel(final TransferCenterServiceItemObservable item) {
        // not possible
    }

    public void setProgress(final int progress) {
        mProgress = progress;

        fireOnProgressChanged();
    }

    public void setTotal(final int total) {
        mTotal = total;

        fireOnProgressChanged();
    }

    public void setStarting(final boolean starting) {
        // Repeated values are ignored, so the adapter can call setStarting(false) on every
        // progress callback without posting the callback each time.
        if (mStarting == starting) {
            return;
        }

        mStarting = starting;
        fireOnProgressChanged();
    }

    @Override
    public boolean starting() {
        return mStarting;
    }

    private void fireOnProgressChanged() {
        mHandler.post(() -> {
            // Read when the posted task runs rather than when it was posted, so a callback set or
            // cleared in between decides what runs.
            final Runnable cb = mOnProgressChangedCallback;
            if (cb != null) {
                cb.run();
            }
        });
    }

}
