/*
 * Runs the gallery preload as an Android sync. onPerformSync only lets an unrequested run start on
 * Wi-Fi and when no sync was recorded on the same calendar day. deepAnalyze then merges the
 * network albums and their items into the local model, predictSize estimates what is missing from
 * the private cache, and synchronize downloads the missing transformations in chunks.
 * onSyncCanceled sets the shared mStopSync flag and cancels the tagged operations; every loop
 * polls that flag through stopSyncIfNecessary and unwinds via StopSyncException. Progress goes to
 * GallerySyncStateHolder and, for requested runs only, to an ongoing notification whose tap starts
 * GallerySyncService to cancel.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.j256.ormlite.dao.CloseableIterator;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GallerySyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Bundle extra set to true by GallerySyncUtils.forceFullSync. When true, the run skips the
     * Wi-Fi and once-a-day checks and shows notifications. Periodic syncs pass an empty Bundle, so
     * for them it reads as false.
     */
    public static final String EXTRAS_REQUESTED = "com.ixlalor.mobile.android.sharebox.gallerysync.EXTRAS_REQUESTED";

    /**
     * Tag given to every operation started here, so onSyncCanceled can look these operations up by
     * it and cancel them.
     */
    private static final String OPERATION_TAG = "com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncAdapter";
    /**
     * Shared by the syncing and finished notifications, so each one posted replaces whichever is
     * showing.
     */
    private static final int NOTIFICATION_ID = 42;
    /**
     * Minimum gap in milliseconds between two progress callbacks that the download ProgressHandler
     * acts on.
     */
    private static final int REPEAT_TIMER = 2000;

    /**
     * Estimated bytes per missing file of each kind. predictSize only adds them up, and its total
     * only decides whether synchronize runs at all.
     */
    private static final long THUMBNAIL_SIZE = 3 * 1024; // 3k
    private static final long MEDIUM_SIZE = 6 * 1024; // 6k
    private static final long MEDIUM_LARGE_SIZE = 16 * 1024; // 16k
    private static final long PREVIEW_SIZE = 50 * 1024; // 50k

    private static final String CHANNEL_ID = "GallerySyncAdapter";

    /**
     * Thrown by stopSyncIfNecessary to unwind the whole run from the next checkpoint; caught only
     * in onPerformSync.
     */
    private static final class StopSyncException extends Exception {

    }

    private NotificationManager notificationManager;

    private GallerySyncStateHolder mStateHolder;

    private OperationService mOperationService;

    private ModelDatabaseService mDatabaseService;

    private ModelBeanService mBeanService;

    private PathService mPathService;

    private PreferencesService mPreferencesService;

    /**
     * Kept between updates of the syncing notification and set back to null by
     * hideSyncingNotification, so each run builds a fresh one.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Written by onSyncCanceled, which the framework calls on a thread other than the sync thread.
     * volatile makes the write visible to the loops and the progress callback that poll it. Reset
     * to false at the end of every run that reaches the try block.
     */
    private volatile boolean mStopSync;

    /**
     * Copy of EXTRAS_REQUESTED for the current run, read later by the progress callback to decide
     * whether to update the notification.
     */
    private boolean mRequested;

    public GallerySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        // Must come before createChannel, which needs the notificationManager that initServices
        // sets.
        initServices();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationExtensionKt.createChannel(
                    notificationManager,
                    CHANNEL_ID,
                    context.getString(R.string.channel_name_gallery_sync)
            );
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // getBoolean yields false when the extra is absent, which is the periodic-sync case.
        mRequested = extras.getBoolean(EXTRAS_REQUESTED);
        if (!mRequested) {
            if (!ContextExtensionKt.isConnectedToWifi(getContext())) {
                ShareBoxLogger.i(this, "Gallery sync cannot start because not wi-fi");
                return;
            }
            // The same-day test compares year and day-of-year in the default time zone. A last
            // sync at 23:50 yesterday and a run at 00:10 today differ in DAY_OF_YEAR, so the run
            // goes ahead.
            final Calendar lastSync = Calendar.getInstance();
            lastSync.setTimeInMillis(mPreferencesService.getLastGallerySyncDate());
            final Calendar cal = Calendar.getInstance();
            if (lastSync.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && lastSync.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                ShareBoxLogger.i(this, "Gallery sync cannot start because already synced today");
                return;
            }
        }

        ShareBoxLogger.i(this, "Gallery sync start... (requested:" + mRequested + ")");

        try {
            try {
                if (mRequested) {
                    // Passing -1/-1 makes the bar indeterminate until the first download progress
                    // arrives.
                    showOrUpdateSyncingNotification(-1, -1);
                }

                mStateHolder.setStarting(true);

                // A false result (a null album list or an OperationException) skips both the
                // estimate and the download. Finally still records today as synced.
                final boolean analyzed = deepAnalyze(syncResult);
                if (analyzed) {
                    stopSyncIfNecessary();
                    final long size = predictSize();

                    // A zero estimate means every set transformation already has a local file, so
                    // synchronize would find nothing to fetch.
                    if (size > 0) {
                        synchronize(syncResult);
                    }
                }
            } catch (final StopSyncException e) {
                // Cancellation lands here from any checkpoint. Other exceptions pass through after
                // finally has run.
                ShareBoxLogger.i(this, "Gallery syncing has been cancelled");
            }
        } finally {
            // Runs on every exit after the early returns above. The syncing notification is
            // removed first, and for a requested, uncancelled run it is replaced by the finished
            // one.
            hideSyncingNotification();
            if (mRequested && !mStopSync) {
                showSyncFinishedNotification();
            }
            // The date is stored whenever the run was not cancelled, including runs where analysis
            // failed or chunks had I/O errors. The next unrequested run therefore waits for
            // another calendar day.
            if (!mStopSync) {
                mPreferencesService.setLastGallerySyncDate(new Date().getTime());
            }
            // Cleared so a cancel only stops the run it was raised for. The state holder is then
            // reset so observers see an idle sync.
            mStopSync = false;

            mStateHolder.setStarting(false);
            mStateHolder.setProgress(0);
            mStateHolder.setTotal(0);

            ShareBoxLogger.i(this, "Gallery sync is finished.");
        }
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();

        ShareBoxLogger.d(this, "onSyncCanceled called");

        // Set before the operations are cancelled, so a loop resumed by a cancelled operation
        // stops at its next checkpoint.
        mStopSync = true;

        final List<? extends Operation> operations = mOperationService
                .getSynchronousOperations(OPERATION_TAG);
        for (final Operation operation : operations) {
            ShareBoxLogger.d(this, "cancel operation " + operation);

            mOperationService.cancelOperation(operation);
        }
    }

    /**
     * Returns true once the network albums with their children and the album list have both been
     * merged into the local model. Returns false on a null list or an OperationException, counting
     * the latter in numIoExceptions. StopSyncException propagates to onPerformSync.
     */
    private boolean deepAnalyze(SyncResult syncResult) throws StopSyncException {
        ShareBoxLogger.d(this, "analyze gallery");

        try {
            final List<Album> allAlbums = mOperationService
                    .getAlbumsWithChildrenSynchronous(OPERATION_TAG);

            if (allAlbums == null) {
                // Should not happen !
                return false;
            }

            ShareBoxLogger.v(this, allAlbums.size() + " albums to sync.");

            stopSyncIfNecessary();

            // Merge each album's items with the local database
            for (final Album album : allAlbums) {
                stopSyncIfNecessary();

                ShareBoxLogger.v(this, "merging album items in db for album " + album.itemId);

                // Merges the network items of this album with those currently stored for it in the
                // database.
                mBeanService.mergeAlbumItems(album, album.items, mDatabaseService.getAlbumItems(album.itemId));
            }

            stopSyncIfNecessary();
            // The album list is fetched a second time and merged only after all per-album item
            // merges are done.
            final List<Album> albumsFromNetwork = mOperationService
                    .getAlbumsSynchronous(OPERATION_TAG);

            stopSyncIfNecessary();
            mBeanService.mergeAlbums(albumsFromNetwork);

            return true;
        } catch (final OperationException ex) {
            ShareBoxLogger.e(this, "error while analyzing albums", ex);
            syncResult.stats.numIoExceptions++;

            // Should not happen !
            return false;
        }
    }

    /**
     * Walks every stored album item, then every album, adding the size constant for each
     * transformation that is set but has no local file. Example: an item missing only its
     * thumbnail and preview adds 3*1024 + 50*1024 = 54272.
     */
    private long predictSize() throws StopSyncException {
        ShareBoxLogger.d(this, "#### predict gallery size");

        long size = 0;

        // The iterator holds a database connection, so it is closed in finally, even when
        // StopSyncException leaves the loop.
        final CloseableIterator<Item> it = mBeanService.getAlbumItemsIterator();
        try {
            while (it.hasNext()) {
                stopSyncIfNecessary();
                final Item item = it.next();

                if (item == null) {
                    // should not happen
                    continue;
                }

                // thumb
                if (isDownloadNeeded(item, item.thumbnail)) {
                    size += THUMBNAIL_SIZE;
                    ShareBoxLogger.d(this, "thumbnail to DL for " + item + " : " + item.thumbnail);
                }

                // mediumThumbnail
                if (isDownloadNeeded(item, item.mediumThumbnail)) {
                    size += MEDIUM_SIZE;
                    ShareBoxLogger.d(this, "mediumThumbnail to DL for " + item + " : "
                            + item.mediumThumbnail);
                }

                // mediumLargeThumbnail
                if (isDownloadNeeded(item, item.mediumLargeThumbnail)) {
                    size += MEDIUM_LARGE_SIZE;
                    ShareBoxLogger
                            .d(this, "mediumLargeThumbnail to DL for " + item + " : "
                                    + item.mediumLargeThumbnail);
                }

                // preview
                if (isDownloadNeeded(item, item.preview)) {
                    size += PREVIEW_SIZE;
                    ShareBoxLogger.d(this, "preview to DL for " + item + " : " + item.preview);
                }
            }
        } finally {
            // close connection
            try {
                it.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Albums contribute only their mediumLargeThumbnail, checked against the album's itemId.
        final List<Album> albums = mBeanService.getAlbums();
        for (final Album album : albums) {
            // mediumLargeThumbnail
            if (isDownloadNeeded(album.itemId.intValue(), album.mediumLargeThumbnail)) {
                size += MEDIUM_LARGE_SIZE;
                ShareBoxLogger.d(this, "mediumLargeThumbnail to DL for " + album + " : "
                        + album.mediumLargeThumbnail);
            }
        }

        ShareBoxLogger.d(this, "predicted size " + size);

        return size;
    }

    /**
     * Collects the same missing transformations as predictSize into a map from transformation
     * string to destination file. It then downloads them chunk by chunk, counting progress in
     * files rather than bytes. A chunk that throws OperationException is counted in
     * numIoExceptions and skipped, its files are not added to downloadedSize, and the next chunk
     * is still tried.
     */
    private void synchronize(SyncResult syncResult) throws StopSyncException {
        // Keyed by transformation string, so two entries with the same string keep only the file
        // put last.
        final Map<String, File> transformationsMap = new HashMap<>();

        final CloseableIterator<Item> it = mBeanService.getAlbumItemsIterator();
        try {
            while (it.hasNext()) {
                stopSyncIfNecessary();
                final Item item = it.next();

                if (item == null) {
                    // should not happen
                    continue;
                }

                // thumb
                if (isDownloadNeeded(item, item.thumbnail)) {
                    // The destination comes from the per-kind PathService method. When that method
                    // returns null, the transformation is left out of the download.
                    final File file = mPathService.getPrivateCacheItemThumbnailFile(item);
                    if (file != null) {
                        transformationsMap.put(item.thumbnail, file);
                    }
                }

                // mediumThumbnail
                if (isDownloadNeeded(item, item.mediumThumbnail)) {
                    final File file = mPathService.getPrivateCacheItemMediumThumbnailFile(item);
                    if (file != null) {
                        transformationsMap.put(item.mediumThumbnail, file);
                    }
                }

                // mediumLargeThumbnail
                if (isDownloadNeeded(item, item.mediumLargeThumbnail)) {
                    final File file = mPathService.getPrivateCacheItemMediumLargeThumbnailFile(item);
                    if (file != null) {
                        transformationsMap.put(item.mediumLargeThumbnail, file);
                    }
                }

                // preview
                if (isDownloadNeeded(item, item.preview)) {
                    final File file = mPathService.getPrivateCacheItemPreviewFile(item);
                    if (file != null) {
                        transformationsMap.put(item.preview, file);
                    }
                }
            }
        } finally {
            // close connection
            try {
                it.close();
            } catch (Exception ex) {
                ShareBoxLogger.e(this, "error while closing items enumerator", ex);
            }
        }

        final List<Album> albums = mBeanService.getAlbums();
        for (final Album album : albums) {
            // mediumLargeThumbnail
            if (isDownloadNeeded(album.itemId.intValue(), album.mediumLargeThumbnail)) {
                final File file = mPathService.getPrivateCacheItemTransformationFile(album.itemId.intValue(),
                        album.mediumLargeThumbnail);
                if (file != null) {
                    transformationsMap.put(album.mediumLargeThumbnail, file);
                }
            }
        }

        int downloadedSize = 0;
        final int totalSize = transformationsMap.size();

        ShareBoxLogger.d(GallerySyncAdapter.this, "syncing transformations ("
                + transformationsMap.size() + ")");

        // ListUtils.chopped splits the map with a chunk size of 500, so a large cache is fetched
        // over several operations and the stop flag is checked between them.
        final List<Map<String, File>> transformationsToDownload =
                ListUtils.chopped(transformationsMap, 500);
        mStateHolder.setTotal(totalSize);
        mStateHolder.setProgress(downloadedSize);
        int i = 1;
        for (final Map<String, File> chunk : transformationsToDownload) {
            stopSyncIfNecessary();

            try {
                ShareBoxLogger.d(GallerySyncAdapter.this, "download transformations ( " + i++
                        + "/" + transformationsToDownload.size() + ") - " + chunk.size());
                // Effectively final copy of the running count, needed for capture by the anonymous
                // handler. It holds the value from before this chunk.
                final int finalDownloadedSize = downloadedSize;
                mOperationService.downloadTransformationsSynchronous(
                        OPERATION_TAG,
                        chunk,
                        new ProgressHandler() {

                            // Time of the last accepted callback. 0 means none yet, so the first
                            // callback always passes.
                            long lastTimeNotif = 0;

                            @Override
                            public void progress(long current, long delta) {
                                if (mStopSync) {
                                    return;
                                }

                                final long now = System.currentTimeMillis();
                                // Throttle example: with callbacks at t, t+1500 and t+2100 ms, the
                                // first and third are acted on and the second is dropped.
                                if (lastTimeNotif == 0 || now - lastTimeNotif >= REPEAT_TIMER) {
                                    lastTimeNotif = now;
                                } else {
                                    return;
                                }

                                // delta is added to the files finished before this chunk. For
                                // example, 500 done and a delta of 120 gives 620 out of totalSize.
                                final int progress = Long.valueOf(delta).intValue();
                                if (mRequested) {
                                    showOrUpdateSyncingNotification(finalDownloadedSize + progress,
                                            totalSize);
                                }

                                mStateHolder.setProgress(finalDownloadedSize + progress);
                                // Clears the starting state once progress is flowing. setStarting
                                // only notifies observers when the value actually changes.
                                mStateHolder.setStarting(false);
                            }
                        });

                // Once a chunk completes, progress is set to the exact count, whatever the
                // throttled callbacks last reported.
                downloadedSize += chunk.size();
                mStateHolder.setProgress(downloadedSize);
            } catch (final OperationException ex) {
                ShareBoxLogger.d(GallerySyncAdapter.this,
                        "error while downloading transformations " + chunk, ex);
                syncResult.stats.numIoExceptions++;
            }
        }

        transformationsMap.clear();
    }

    /**
     * Checkpoint called between steps of every loop; it turns the cancel flag into
     * StopSyncException.
     */
    private void stopSyncIfNecessary() throws StopSyncException {
        if (mStopSync) {
            throw new StopSyncException();
        }
    }

    /**
     * Builds the ongoing notification once per run and updates its text and bar afterwards. A
     * non-positive progress or total gives an indeterminate bar and only the cancel hint.
     * Otherwise, for example, progress 250 of total 1000 passes 0.25 to formatPercentage, which is
     * shown before the hint.
     */
    private void showOrUpdateSyncingNotification(
            int progress,
            int total
    ) {
        final Context ctx = getContext();

        String contentText = ctx.getString(R.string.TOUCH_2_CANCEL);
        boolean determinate = true;
        if (progress <= 0 || total <= 0) {
            determinate = false;
        }

        if (determinate) {
            contentText = FormatUtils.formatPercentage((double) progress / total) + " - " +
                    ctx.getString(R.string.TOUCH_2_CANCEL);
        }

        // Tapping the notification starts GallerySyncService with ACTION_CANCEL. The service
        // cancels the sync through ContentResolver, which makes the framework call onSyncCanceled.
        final Intent cancelIntent = new Intent(ctx, GallerySyncService.class);
        cancelIntent.setAction(GallerySyncService.ACTION_CANCEL);

        final PendingIntent cancelPendingIntent =
                PendingIntent.getService(ctx, 0, cancelIntent, NotificationExtensionKt.getImmutableFlag());

        // Built only on the first update of a run. Later updates reuse it, so the when time and
        // the content intent stay from that first call.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setSmallIcon(R.drawable.stat_sys_working) //
                    .setTicker(ctx.getString(R.string.PRELOADING)) //
                    .setContentTitle(ctx.getString(R.string.PRELOADING)) //
                    .setContentText(contentText) //
                    .setContentIntent(cancelPendingIntent) //
                    .setOngoing(true) //
                    .setOnlyAlertOnce(true) //
                    .setWhen(System.currentTimeMillis()) //
                    .setAutoCancel(true);
        }

        mBuilder.setContentText(contentText);
        if (determinate) {
            mBuilder.setProgress(total, progress, false);
        } else {
            mBuilder.setProgress(0, 0, true);
        }

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void hideSyncingNotification() {
        notificationManager.cancel(NOTIFICATION_ID);

        mBuilder = null;
    }

    /**
     * Posted under the same id as the syncing notification, after hideSyncingNotification has
     * removed it. Its content intent comes from getDummyPendingIntentActivity, and it clears
     * itself when tapped.
     */
    private void showSyncFinishedNotification() {
        final Context ctx = getContext();
        final PendingIntent dummyIntent = NotificationExtensionKt.getDummyPendingIntentActivity(ctx);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID) //
                .setSmallIcon(R.drawable.ic_stat_working0) //
                .setTicker(ctx.getString(R.string.PRELOAD)) //
                .setContentTitle(ctx.getString(R.string.PRELOAD)) //
                .setContentIntent(dummyIntent) //
                .setContentText(ctx.getString(R.string.PRELOAD_ALBUMS_SUCCESS)) //
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Pulls the shared services and the state holder from the application object. The application
     * context must be a ShareBoxApplication, or the cast throws.
     */
    private void initServices() {
        final ShareBoxApplication app = (ShareBoxApplication) getContext().getApplicationContext();

        mOperationService = app.getOperationService();
        mDatabaseService = app.getModelDatabaseService();
        mBeanService = app.getModelBeanService();
        mPathService = app.getPathService();
        mPreferencesService = app.getPreferencesService();

        mStateHolder = app.getGallerySyncStateHolder();

        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean isDownloadNeeded(final Item item, String transformation) {
        return isDownloadNeeded(item.id.intValue(), transformation);
    }

    /**
     * A null transformation means the item has none of that kind, so nothing is needed. Otherwise
     * a download is needed exactly when the file for this id and transformation is absent.
     */
    private boolean isDownloadNeeded(final int id, String transformation) {
        if (transformation == null) {
            return false;
        }

        final File localDescriptor = mPathService.getPrivateCacheItemTransformationFile(id,
                transformation);
        return !localDescriptor.exists();
    }
}
