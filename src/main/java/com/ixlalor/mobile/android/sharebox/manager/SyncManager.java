/*
 * Runs server-to-device synchronization as three background jobs on one single-thread executor:
 * quick analysis, full analysis and synchronization. Each public perform method moves the shared
 * status from SLEEPING to a working state under the object lock, then submits a task. That task
 * sets the status back to SLEEPING in a finally block and only then posts its result to a listener
 * through the Handler. Full analysis refreshes the stored root items that have a sync state,
 * merges server child listings into the local database recursively, merges albums and predicts the
 * download size. Synchronization downloads the items marked to sync, grouped by parent, and
 * reports counts to both the synchronize listener and the transfer-center progress callback. abort
 * switches the status to ABORTED and aborts the operations registered under this manager's tag,
 * and the worker loops poll that status to stop early.
 */
package com.ixlalor.mobile.android.sharebox.manager;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;

import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

 /**
 * Sync manager
 */
 public class SyncManager implements TransferCenterServiceObservable {
    /**
     * Passed to each operation call in this class and used by abort to look up the synchronous
     * operations to cancel.
     */
    private static final String OPERATION_TAG = "com.ixlalor.mobile.android.sharebox.manager.SyncManager";
    private final Context context;
    private final ModelDatabaseService databaseService;
    private final OperationService operationService;
    private final PathService pathService;
    private final ModelBeanService beanService;
    /**
     * A single worker thread, so submitted jobs run one after another in submission order.
     */
    private final ExecutorService executor;
    private SynchronizeListener synchronizeListener;

    /**
     * Size multipliers used by predictSynchronizationSize(Item). For example, a 10,000,000-byte
     * item with a stream is predicted at 17,000,000 bytes.
     */
    private static final double IMG_OVERAGE = 1.15;
    private static final double STREAM_OVERAGE = 1.7;

    private final Handler handler;
    private QuickAnalyzeListener quickAnalyzeListener;
    private AnalyzeListener analyzeListener;
    /**
     * Volatile so the worker thread and callers see each other's writes. Transitions are made
     * under the object lock in the perform methods, in abort and in the tasks' finally blocks.
     */
    private volatile SyncServiceStatus syncServiceStatus = SyncServiceStatus.SLEEPING;

    //for TransferCenterServiceObservable
    private Runnable mOnProgressChangedCallback;
    /**
     * -1 means no synchronization is running. synchronize sets the total to the item count and the
     * done count to 0, and performSynchronize's finally block sets both back to -1. They are
     * exposed through total() and progress().
     */
    private int mTotalCountToSync = -1;
    private int mSyncedCount = -1;

    public SyncManager(Context context, ModelDatabaseService databaseService,
                       OperationService operationService, PathService pathService,
                       ModelBeanService beanService) {
        this.context = context;
        this.databaseService = databaseService;
        this.operationService = operationService;
        this.pathService = pathService;
        this.beanService = beanService;
        this.executor = Executors.newSingleThreadExecutor();
        // The no-argument Handler binds to the constructing thread's Looper, so the manager must
        // be built on a thread that has one. All listener and callback deliveries run on that
        // thread.
        this.handler = new Handler();
    }

    /**
     * Returns true only if every root refresh, every subtree merge and the album merge succeed. It
     * returns false as soon as an abort is seen between steps.
     */
    private boolean analyze() {
        ShareBoxLogger.d(this, "#### analyze");
        boolean ret = true;

        final List<Item> items = databaseService.getHasSyncStateRootItems();
        if (isAborted())
            return false;

        // Each root is first refreshed from its own server metadata. Only directories whose
        // refresh succeeded have their children listed, so a failed root is never descended into.
        for (Item item : items) {
            boolean ok = analyzeLeaf(item);
            if (isAborted())
                return false;

            // A failure is folded into ret but does not stop the loop, so the remaining roots are
            // still analyzed.
            ret &= ok;
            if (ok && item.isDir) {
                ok = analyzeRoot(item);
                ret &= ok;
            }
        }

        if (isAborted())
            return false;

        // Albums are merged even if some roots failed. Only an abort skips this step.
        ret &= analyzeGallery();
        ShareBoxLogger.d(this, "#### end analyze");

        return ret;
    }

    /**
     * Fetches the album list and merges it through beanService. If an abort arrives while the
     * fetch is running, the list is dropped without merging. An OperationException is logged and
     * yields false.
     */
    private boolean analyzeGallery() {
        ShareBoxLogger.d(this, "analyze gallery");
        try {
            final List<Album> map = operationService.getAlbumsSynchronous(OPERATION_TAG);
            if (isAborted())
                return false;
            beanService.mergeAlbums(map);
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "error while analyzing albums", e);
            return false;
        }
        return true;
    }

    /**
     * Refreshes one local item from its server metadata and returns whether that worked. If the
     * error is a FatalOperationException of type NOT_FOUND, the local item is deleted. Any other
     * error leaves it untouched.
     */
    private boolean analyzeLeaf(Item item) {
        ShareBoxLogger.d(this, "analyseFile " + item);
        try {
            final Item serverItem = operationService.getMetadataSynchronous(OPERATION_TAG, item.id);
            beanService.mergeServerInLocalItemInDb(serverItem, item);
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "error while synchronizing " + item, e);
            if (e instanceof FatalOperationException) {
                final FatalOperationException exception = (FatalOperationException) e;
                if (exception.getErrorType() == FatalOperationException.FatalErrorType.NOT_FOUND) {
                    beanService.deleteItem(item);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Depth-first walk: merges the server listing of this directory into the database, then
     * recurses into each subdirectory. Recursion depth equals folder nesting depth, and the abort
     * check at entry stops descent. Child failures are folded into ret. An OperationException at
     * this level returns false, which discards whatever the children reported.
     */
    private boolean analyzeRoot(Item root) {
        if (isAborted())
            return false;
        ShareBoxLogger.d(this, "analyseDir " + root);

        boolean ret = true;

        try {
            final Integer rootId = root.id;

            final List<Item> serverItems = operationService.getItemsSynchronous(OPERATION_TAG, rootId);
            beanService.mergeItems(root, serverItems);
            // Children are read back from the database after the merge, so the recursion works on
            // stored records rather than on the raw server list.
            final List<Item> items = databaseService.getItems(rootId);

            for (Item item : items) {
                if (item.isDir) {
                    boolean ok = analyzeRoot(item);
                    ret &= ok;
                }
            }
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "error while synchronizing " + root, e);
            return false;
        }

        return ret;
    }


    /**
     * Each fire method posts to the Handler and checks the listener only at delivery time. A
     * listener that is replaced or cleared before the post runs therefore changes who receives the
     * result, or whether anyone does.
     */
    private void fireOnAnalyzeFinished(final long predictedSize, final boolean aborted) {
        handler.post(() -> {
            if (analyzeListener == null)
                return;
            analyzeListener.onAnalyzeFinished(aborted, predictedSize);

        });
    }

    private void fireOnProgressChanged() {
        handler.post(() -> {
            if (mOnProgressChangedCallback != null) {
                mOnProgressChangedCallback.run();
            }
        });
    }

    private void fireOnQuickAnalyzeFinished(final boolean hasFilesToSync) {
        handler.post(() -> {
            if (quickAnalyzeListener == null)
                return;
            quickAnalyzeListener.onQuickAnalyzeFinished(hasFilesToSync);
        });
    }

    private void fireOnSynchronizeFinished(final boolean aborted, final boolean success) {
        handler.post(() -> {
            if (synchronizeListener == null)
                return;
            synchronizeListener.onSynchronizeFinished(aborted, success);
        });
    }

    /**
     * The counts and the item are captured when the post is made, so each delivered
     * SynchronizeProgressInfo reflects the state at that moment, even if later increments have
     * already happened.
     */
    private void fireOnSynchronizeProgressListener(final int syncCount, final int total, final Item item) {
        handler.post(() -> {
            if (synchronizeListener == null)
                return;
            final SynchronizeProgressInfo progressInfo =
                    new SynchronizeProgressInfo(syncCount, total, (item != null ? item.name : null));
            synchronizeListener.onSynchronizeProgress(progressInfo);
        });
    }

    /**
     * Buckets items by parentId and keeps input order within each bucket. A null parentId becomes
     * its own key. Iteration order of the HashMap is unspecified, so groups are synchronized in no
     * fixed order.
     */
    private HashMap<Integer, List<Item>> groupByParentId(List<Item> items) {
        HashMap<Integer, List<Item>> ret = new HashMap<>();
        for (Item item : items) {
            List<Item> g = ret.get(item.parentId);
            if (g == null) {
                g = new ArrayList<>();
                ret.put(item.parentId, g);
            }
            g.add(item);
        }
        return ret;
    }

    /**
     * Only ABORTED counts as aborted. abort leaves SLEEPING unchanged, so calling it while idle
     * has no lasting effect.
     */
    private boolean isAborted() {
        return syncServiceStatus == SyncServiceStatus.ABORTED;
    }

    /**
     * Sums the per-item predictions over the items the database reports as to-sync; an empty list
     * gives 0. The formatted size is used only for the log.
     */
    private long predictSynchronizationSize() {
        ShareBoxLogger.d(this, "#### predict size");
        long size = 0;
        final List<Item> items = databaseService.getItemsToSync();
        for (Item item : items) {
            size += predictSynchronizationSize(item);
        }
        final String fSize = Formatter.formatFileSize(context, size);
        ShareBoxLogger.d(this, "predicted size " + fSize);
        return size;
    }


    /**
     * Compares server info for the stored directories and single files against their local
     * records. Changed items are marked TO_SYNC, and each distinct parent is passed to
     * setFolderItemToSyncAscending. Returns true only if at least one item changed and no analysis
     * or synchronization status was seen. An empty list returns false without contacting the
     * server.
     */
    private boolean quickAnalyze() {
        ShareBoxLogger.d(this, "#### quick analyze");
        final List<Item> items = databaseService.getSyncDirAndSingleFileItems();
        if (items.isEmpty())
            return false;
        if (isAnalyzing() || isSyncing())
            return false;
        try {
            final List<Item> serverItems = operationService.getItemsInfosSynchronous(OPERATION_TAG, items);
            if (isAnalyzing() || isSyncing())
                return false;
            // Indexes the local items by id so each server entry can be matched to its local
            // record.
            final HashMap<Integer, Item> map = new HashMap<>();
            for (Item item : items)
                map.put(item.id, item);


            final HashSet<Integer> parentIds = new HashSet<>();            // total parent id
            final ArrayList<Item> filesToSync = new ArrayList<>();        // total files to sync
            for (Item serverItem : serverItems) {
                if (isAnalyzing() || isSyncing())
                    return false;
                final Item item = map.get(serverItem.id);
                // An item counts as modified if its modification date or parent id differs, or,
                // for files only, its sha1 differs. Directories skip the sha1 test, so a directory
                // with the same date and parent is unchanged whatever its sha1.
                final boolean modified =
                        !serverItem.modificationDate.equals(item.modificationDate) ||
                                !serverItem.parentId.equals(item.parentId) ||
                                !(serverItem.isDir || serverItem.sha1.equals(item.sha1));
                if (!modified)
                    continue;
                filesToSync.add(item);
                // Only the modification date is copied from the server record before the item is
                // stored as TO_SYNC.
                item.modificationDate = serverItem.modificationDate;
                item.syncState = SyncState.TO_SYNC;
                ShareBoxLogger.d(this, "TO_SYNC on " + item + " (quickAnalyze, sha1 or modificationDate)");
                databaseService.updateItem(item);
                ShareBoxLogger.d(this,"Favorite items " + item.name + " has changed");
                // The set removes duplicates, so a parent with several changed children is
                // processed once.
                parentIds.add(item.parentId);
            }
            for (Integer parentId : parentIds) {
                Item parentItem = databaseService.getItemById(parentId);
                beanService.setFolderItemToSyncAscending(parentItem);
            }

            if (isAnalyzing() || isSyncing()) {
                return false;
            }

            ShareBoxLogger.d(this, "quick analyze has detect changed : " + !filesToSync.isEmpty());
            return !filesToSync.isEmpty();
        } catch (OperationException e) {
            // Errors are only logged and the method falls through to false, so a server failure
            // reports that there are no files to sync.
            ShareBoxLogger.e(this, "error while getting favorites items's lowWarning from server ", e);
        }
        return false;
    }

    private boolean synchronize() {
        if (isAborted())
            return false;

        ShareBoxLogger.d(this, "#### synchronize");
        final List<Item> itemsToSync = databaseService.getItemsToSync();

        // Aborts the run before the counters are set when the predicted size reaches free storage.
        // For example, a 2 GB prediction with 1.5 GB free returns false, and total() and
        // progress() stay at -1.
        final long predictedSize = predictSynchronizationSize();
        final long availableSize = FileUtils.remainingLocalStorage();
        final String fAvailableSize = Formatter.formatFileSize(context, availableSize);
        ShareBoxLogger.d(this, "available " + fAvailableSize);
        if (predictedSize >= availableSize) {
            ShareBoxLogger.d(this, "WARNING WARNING, predicted size >= available");
            return false;
        }

        mTotalCountToSync = itemsToSync.size();
        mSyncedCount = 0;
        fireOnProgressChanged();
        // Items are synchronized group by group, so each parent can be marked synced once all its
        // children succeed.
        final HashMap<Integer, List<Item>> itemsByRoot = groupByParentId(itemsToSync);

        if (isAborted())
            return false;

        boolean ret = true;
        for (Map.Entry<Integer, List<Item>> itemsSB : itemsByRoot.entrySet()) {
            if (isAborted())
                break;

            final Item root = databaseService.getItemById(itemsSB.getKey());

            final List<Item> items = itemsSB.getValue();
            final String nbItems = "" + items.size();
            ShareBoxLogger.d(this, "synchronizeDir " + root + " (" + nbItems + " to sync)");

            boolean sync = true;
            final ArrayList<Item> syncedItems = new ArrayList<>();
            // Progress is posted before the download, on each ProgressHandler callback and after
            // the count increments. The count increments for failed items too, so it counts
            // attempts. For example, with three items where the second fails, the count ends at 3
            // and ret is false.
            for (final Item item : items) {
                if (isAborted())
                    break;
                fireOnSynchronizeProgressListener(mSyncedCount, mTotalCountToSync, item);

                // The lambda ignores offset and length, so in-download callbacks only re-post the
                // current count and item name.
                boolean ok = synchronizeItem(item, (offset, length) -> fireOnSynchronizeProgressListener(mSyncedCount, mTotalCountToSync, item));
                if (ok) {
                    // This only changes the state in memory. It is persisted in one batch after
                    // the group.
                    item.syncState = SyncState.SYNCED;
                    syncedItems.add(item);
                } else {
                    sync = false;
                }
                mSyncedCount++;
                fireOnSynchronizeProgressListener(mSyncedCount, mTotalCountToSync, item);
                fireOnProgressChanged();
            }
            // Only successful items are written, so failed items keep their stored state. The
            // write also happens when the loop broke on an abort, which keeps partial progress.
            databaseService.updateItems(syncedItems);
            // The parent is marked synced only when no item in its group failed and the parent
            // itself has a sync state.
            if (sync && root.hasSyncState()) {
                beanService.setFolderItemSyncedAscending(root);
            }
            ret &= sync;
        }

        ShareBoxLogger.d(this, "#### end synchronize");
        return ret;
    }

    /**
     * Downloads in a fixed order: the raw file, then the transformation files if the item has all
     * image transformations, then the stream if it has one. An exception, a missing destination
     * file, a false transformation result or an abort between steps returns false.
     */
    private boolean synchronizeItem(Item item, ProgressHandler progress) {
        if (isAborted())
            return false;

        ShareBoxLogger.d(this, "synchronizeItem " + item);
        try {
            ShareBoxLogger.d(this, "download raw item file");
            File dest = pathService.getPrivateCacheItemFile(item);
            operationService.downloadItemSynchronous(OPERATION_TAG, item, dest, progress);
            if (!dest.exists())
                return false;
        } catch (OperationException e) {
            ShareBoxLogger.e(this, "error while downloading " + item, e);
            return false;
        }

        if (isAborted())
            return false;
        if (item.hasAllImgTransformations()) {
            try {
                ShareBoxLogger.d(this, "download item transformations files");
                boolean downloaded = operationService.downloadItemTransformationsSynchronous(OPERATION_TAG, item);
                if (!downloaded)
                    return false;
            } catch (OperationException e) {
                ShareBoxLogger.e(this, "error while downloading transformations of " + item, e);
                return false;
            }
        }

        if (isAborted())
            return false;
        if (item.stream != null) {
            try {
                ShareBoxLogger.d(this, "download item stream");
                File dest = pathService.getPrivateCacheItemStreamFile(item);
                operationService.downloadItemStreamSynchronous(OPERATION_TAG, item, dest);
                if (!dest.exists())
                    return false;
            } catch (OperationException e) {
                ShareBoxLogger.e(this, "error while downloading " + item, e);
                return false;
            }
        }

        return true;
    }

    /**
     * Changes the status only while a job is active. It then aborts each operation registered
     * under the tag outside the lock, so a worker blocked in a download can end and hit its next
     * isAborted check. The worker's finally block later resets ABORTED to SLEEPING.
     */
    public void abort() {
        ShareBoxLogger.d(this, "abort synchronization");
        synchronized (this) {
            if (syncServiceStatus != SyncServiceStatus.SLEEPING)
                syncServiceStatus = SyncServiceStatus.ABORTED;
        }

        for (Operation operation : operationService.getSynchronousOperations(OPERATION_TAG)) {
            ShareBoxLogger.d(this, "abort operation " + operation);
            operation.abort();
        }
    }

    public boolean isAnalyzing() {
        return syncServiceStatus == SyncServiceStatus.ANALYZING;
    }

    /**
     * QUICK_ANALYZING and ABORTED do not count as busy here.
     */
    public boolean isBusy() {
        return isAnalyzing() || isSyncing();
    }

    public boolean isSyncing() {
        return syncServiceStatus == SyncServiceStatus.SYNCING;
    }

    /**
     * Returns false and queues nothing unless the manager is idle. The listener receives -1 when
     * analysis failed (even if aborted), the predicted byte count on success, and 0 when analysis
     * succeeded but was aborted or when an exception escaped.
     */
    public synchronized boolean performAnalyze(final AnalyzeListener analyzeListener) {
        if (syncServiceStatus != SyncServiceStatus.SLEEPING)
            return false;

        this.analyzeListener = analyzeListener;
        syncServiceStatus = SyncServiceStatus.ANALYZING;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                long predictedSize = 0;
                boolean aborted = false;
                try {
                    final boolean ok = analyze();
                    if (ok && !isAborted()) {
                        predictedSize = predictSynchronizationSize();
                    }
                    if (!ok) {
                        predictedSize = -1;
                    }
                    aborted = isAborted();
                } catch (Exception e) {
                    ShareBoxLogger.d(this, "error while analyzing", e);
                } finally {
                    // The status is reset before the result is posted, so a listener callback can
                    // start the next job immediately.
                    synchronized (SyncManager.this) {
                        syncServiceStatus = SyncServiceStatus.SLEEPING;
                    }
                }
                SyncManager.this.fireOnAnalyzeFinished(predictedSize, aborted);
            }
        });

        return true;
    }

    /**
     * Same protocol as performAnalyze. An exception escaping quickAnalyze is logged and reported
     * as no files to sync.
     */
    public synchronized boolean performQuickAnalyze(final QuickAnalyzeListener quickAnalyzeListener) {
        if (syncServiceStatus != SyncServiceStatus.SLEEPING)
            return false;

        this.quickAnalyzeListener = quickAnalyzeListener;
        syncServiceStatus = SyncServiceStatus.QUICK_ANALYZING;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean hasFilesToSync = false;
                try {
                    hasFilesToSync = quickAnalyze();
                } catch (Exception e) {
                    ShareBoxLogger.d(this, "error while qucik analyzing", e);
                } finally {
                    synchronized (SyncManager.this) {
                        syncServiceStatus = SyncServiceStatus.SLEEPING;
                    }
                }
                SyncManager.this.fireOnQuickAnalyzeFinished(hasFilesToSync);
            }
        });

        return true;
    }

    /**
     * Takes no listener. Results go to whatever was set through setSynchronizeListener when each
     * post is delivered.
     */
    public synchronized boolean performSynchronize() {
        if (syncServiceStatus != SyncServiceStatus.SLEEPING)
            return false;

        syncServiceStatus = SyncServiceStatus.SYNCING;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean isAbort = false;
                boolean success = false;
                try {
                    success = synchronize();
                    isAbort = isAborted();
                } catch (Exception e) {
                    ShareBoxLogger.d(this, "error while synchronize", e);
                } finally {
                    synchronized (SyncManager.this) {
                        syncServiceStatus = SyncServiceStatus.SLEEPING;
                    }
                    // The counters are reset after the status, and the trailing progress callback
                    // lets the transfer center observe the -1 values.
                    mTotalCountToSync = mSyncedCount = -1;
                }

                SyncManager.this.fireOnSynchronizeFinished(isAbort, success);
                SyncManager.this.fireOnProgressChanged();
            }
        });

        return true;
    }

    public void setSynchronizeListener(SynchronizeListener synchronizeListener) {
        this.synchronizeListener = synchronizeListener;
    }

    /**
     * Exposes no per-item entries to the transfer center. cancel(item) does nothing, and the whole
     * job is cancelled only through cancel().
     */
    @Override
    public List<TransferCenterServiceItemObservable> items() {
        return Collections.emptyList();
    }

    @Override
    public boolean isItemsObservable() {
        return false;
    }

    @Override
    public void cancel(TransferCenterServiceItemObservable item) {

    }

    /**
     * Reports only a full analysis as starting; quick analysis returns false.
     */
    @Override
    public boolean starting() {
        return syncServiceStatus == SyncServiceStatus.ANALYZING;
    }

    @Override
    public int total() {
        return mTotalCountToSync;
    }

    @Override
    public int progress() {
        return mSyncedCount;
    }

    @Override
    public void setOnProgressChangedCallback(Runnable onProgressChangedCallback) {
        mOnProgressChangedCallback = onProgressChangedCallback;
    }


    /**
     * A stream takes precedence over image transformations. For example, a 1000-byte item with all
     * image transformations predicts (long) 1150.0 = 1150, and the cast truncates fractions.
     */
    private long predictSynchronizationSize(Item item) {
        if (item.stream != null)
            return (long) (item.size * STREAM_OVERAGE);
        else if (item.hasAllImgTransformations())
            return (long) (item.size * IMG_OVERAGE);
        return item.size;
    }

    @Override
    public void cancel() {
        abort();
    }

    public interface SynchronizeListener {
        void onSynchronizeProgress(final SynchronizeProgressInfo progressInfo);

        void onSynchronizeFinished(final boolean aborted, final boolean success);
    }

    public interface AnalyzeListener {
        void onAnalyzeFinished(final boolean aborted, final long totalSynchronizationSize);
    }

    public interface QuickAnalyzeListener {
        void onQuickAnalyzeFinished(final boolean hasFilesToSync);

    }

    /**
     * ABORTED lasts only from abort until the running job's finally block sets SLEEPING.
     */
    public enum SyncServiceStatus {
        QUICK_ANALYZING,
        ANALYZING,
        SYNCING,
        ABORTED,
        SLEEPING
    }

    /**
     * A snapshot of counts and the current item name passed to onSynchronizeProgress. The name is
     * null when no item was given.
     */
    public static final class SynchronizeProgressInfo {
        public int doneCount;
        public int totalCount;
        public String currentItemName;

        public SynchronizeProgressInfo(int doneCount, int totalCount, String currentItemName) {
            this.doneCount = doneCount;
            this.totalCount = totalCount;
            this.currentItemName = currentItemName;
        }
    }

    //------------------------------------------------------------

    public abstract static class DefaultSynchronizeListener implements SynchronizeListener {
        @Override
        public void onSynchronizeProgress(SynchronizeProgressInfo progressInfo) {
        }

        @Override
        public void onSynchronizeFinished(boolean aborted, boolean success) {

        }
    }

    public abstract static class DefaultAnalyzeListener implements AnalyzeListener {
        @Override
        public void onAnalyzeFinished(boolean aborted, long totalSynchronizationSize) {
        }
    }
}
