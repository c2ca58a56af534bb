/*
 * Runs file transfer operations one at a time on a dedicated worker thread, taking them from a
 * blocking queue that other threads fill, and keeps an Android progress notification in step with
 * the running transfer. For each operation, run() installs a progress handler that fires at most
 * once a second, starts the operation on this thread, and files its item as succeeded, aborted or
 * failed. When the queue is empty after a transfer, the ongoing notification is cancelled, a
 * summary notification is shown for each non-empty outcome list, and the lists are cleared for the
 * next batch. Subclasses supply the notification id, the notification builders and the
 * per-transfer hooks. The Handler is created in the constructor, so the object must be built on a
 * thread with a Looper, and that thread receives the progress-changed callbacks.
 */
package com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.ColorInt;
import androidx.core.app.NotificationCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.TransferOperation;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Parent thread which handle all currently running and enqueued transfer of files
 */
@SuppressWarnings("rawtypes")
public abstract class TransferThread<T extends TransferOperation> extends Thread implements TransferCenterServiceObservable {

    /**
     * Callbacks from both sides: onTransferOperationEnqueued runs on whichever thread enqueued,
     * while the other three run on this worker thread from run().
     */
    public interface TransferThreadListener {
        void onTransferOperationStarted(TransferThread transferThread);

        void onTransferOperationFinished(TransferThread transferThread);

        void onTransferOperationEnqueued(TransferThread transferThread);

        void onTransferQueueEmpty(TransferThread transferThread);
    }

    /**
     * ProgressAmount message minimum send delay
     */
    private static final int REPEAT_TIMER = 1000;

    /**
     * File tranfer transfersQueue list
     */
    protected final LinkedBlockingQueue<T> transfersQueue = new LinkedBlockingQueue<T>();
    protected final Context context;

    /**
     * Progress callback
     */
    private Runnable mOnProgressChangedCallback;
    /**
     * Bound to the constructing thread's Looper, so fireOnProgressChanged moves the progress
     * callback off the worker thread and onto that thread.
     */
    private Handler mHandler;

    /**
     * These outcome lists build up across consecutive transfers and are emptied only when the
     * queue runs dry, so one summary notification covers a whole batch; only run() writes to them.
     */
    private ArrayList<Item> successItems = new ArrayList<>();
    private ArrayList<Item> errorItems = new ArrayList<>();
    private ArrayList<Item> cancelItems = new ArrayList<>();

    /**
     * Also serves as the lock in displayNewNotification.
     */
    private final NotificationManager notificationManager;

    protected final ModelBeanService beanService;

    protected final Configuration configuration;

    protected final PreferencesService preferencesService;
    /**
     * Running transfer operation
     */
    protected volatile T runningOperation;

    /**
     * May be null; every call site checks it before use.
     */
    private TransferThreadListener transferThreadListener;

    // Notifications

    private Notification currentOnGoingNotification;
    /**
     * Stays null until run() first calls initializeNotification, so queue and progress updates
     * made before then change nothing and show nothing.
     */
    private NotificationCompat.Builder notificationProgressBuilder;

    /**
     * The application context must be a ShareBoxApplication, or the cast throws; the model,
     * configuration and preferences services all come from it.
     */
    public TransferThread(Context context) {
        this.context = context;
        mHandler = new Handler();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShareBoxApplication application = (ShareBoxApplication) context
                .getApplicationContext();
        beanService = application.getModelBeanService();
        configuration = application.getConfiguration();
        preferencesService = application.getPreferencesService();
    }

    /**
     * The callback field is read when the posted task runs, not when it is posted, so a callback
     * set in between is still used and a null one is skipped.
     */
    private void fireOnProgressChanged() {
        mHandler.post(() -> {
            if (mOnProgressChangedCallback != null)
                mOnProgressChangedCallback.run();
        });
    }

    /**
     * Called at the top of each loop pass, so every transfer starts from a fresh builder with an
     * empty item list.
     */
    private void initializeNotification() {
        notificationProgressBuilder = createNotification(TransferStatus.TRANSFERRING, Collections.emptyList());
    }

    /**
     * Only changes the builder; with 3 queued the content info is N_WAITING filled with "3", and
     * with 0 it is set to the empty string. The caller has to call notifyCurrentNotification to
     * show the change.
     */
    private void updateNotificationQueueSize() {
        if (notificationProgressBuilder == null)
            return;

        String enqueuedText = "";
        if (transfersQueue.size() > 0)
            enqueuedText = context.getString(R.string.N_WAITING, "" + transfersQueue.size());

        notificationProgressBuilder.setContentInfo(enqueuedText);
    }

    /**
     * Both values are divided by 1024 so the bar works in KiB and fits an int: a 10,485,760-byte
     * total with 5,242,880 done gives max 10240 and progress 5120. The text still shows the full
     * formatted lengths.
     */
    private void updateProgress(long total, long progress) {
        if (notificationProgressBuilder == null)
            return;

        notificationProgressBuilder.setProgress((int) (total / 1024), (int) (progress / 1024), false);
        String progressText = FormatUtils.formatLength(context, progress) +
                " / " +
                FormatUtils.formatLength(context, total);
        notificationProgressBuilder.setContentText(progressText);
    }

    /**
     * Enqueue a new file transfer operation
     */
    public void addTransferToQueue(T operation) {
        // The queue is unbounded, so add does not block and it wakes a run() waiting in take().
        transfersQueue.add(operation);
        updateNotificationQueueSize();
        notifyCurrentNotification();
        fireOnProgressChanged();

        if (transferThreadListener != null)
            transferThreadListener.onTransferOperationEnqueued(this);
    }

    /**
     * Enqueue a list of file transfer operations
     */
    public void addTransfersToQueue(List<T> transfertItems) {
        // An empty list still refreshes the notification and still fires
        // onTransferOperationEnqueued.
        transfersQueue.addAll(transfertItems);
        updateNotificationQueueSize();
        notifyCurrentNotification();
        fireOnProgressChanged();

        if (transferThreadListener != null)
            transferThreadListener.onTransferOperationEnqueued(this);
    }

    /**
     * Cancel all transfers
     */
    @Override
    public void cancel() {
        // Each queued operation is aborted and its item deleted before the queue is cleared.
        for (T transferOperation : transfersQueue) {
            transferOperation.abort();
            beanService.deleteItem(transferOperation.getItem());
        }
        transfersQueue.clear();
        // The volatile field is copied to a local because the worker can set it to null between
        // the check and the abort.
        final T running = runningOperation;
        // The running operation is aborted but not deleted here; if start() then returns with
        // isAborted true, run() records its item as cancelled.
        if (running != null) {
            running.abort();
        }

        fireOnProgressChanged();
    }

    /**
     * Remove and cancel the given transfer
     */
    public abstract void cancelTransfer(Item item);

    /**
     * Cancel notification
     */
    protected void cancelCurrentNotification() {
        notificationManager.cancel(getOnGoingNotificationId());
    }

    /**
     * Display a new notification
     */
    protected void displayNewNotification(Notification notification) {
        // Locking serialises notify calls made from the worker thread and from threads that
        // enqueue or cancel.
        synchronized (this.notificationManager) {
            notificationManager.notify(getOnGoingNotificationId(),
                    notification);
        }
    }

    /**
     * Return the on going notification
     */
    public Notification getCurrentOnGoingNotification() {
        // Null until notifyCurrentNotification has built a notification from an existing builder.
        return currentOnGoingNotification;
    }

    public int getQueueSize() {
        return transfersQueue.size();
    }

    /**
     * Abort current transfer operation
     */
    @Override
    public void interrupt() {
        // Interrupting sets the thread's flag, so the blocking take() in run() throws
        // InterruptedException, which ends the loop; aborting stops the transfer in progress.
        super.interrupt();
        final T running = runningOperation;
        if (running != null)
            running.abort();
    }

    /**
     * Checks if the transfer queue is currently running a transfer
     */
    public boolean isTransferRunning() {
        return runningOperation != null;
    }

    /**
     * Provide operations running and is in the queue
     */
    @Override
    public List<TransferCenterServiceItemObservable> items() {
        // The queue is copied to an array first so the list reflects one point in time. The
        // running operation comes first unless it is aborted, followed by the queued ones in queue
        // order.
        final List<TransferCenterServiceItemObservable> observables = new ArrayList<>();
        final TransferCenterServiceItemObservable[] queueArray = transfersQueue
                .toArray(new TransferCenterServiceItemObservable[0]);
        final T running = runningOperation;
        if (running != null && !running.isAborted()) {
            observables.add(running);
        }
        observables.addAll(Arrays.asList(queueArray));
        return observables;
    }

    /**
     * Display the current progress notification
     */
    protected void notifyCurrentNotification() {
        if (notificationProgressBuilder == null)
            return;

        currentOnGoingNotification = notificationProgressBuilder.build();
        displayNewNotification(currentOnGoingNotification);
    }

    /**
     * The count of enqueued operations plus the running one
     */
    @Override
    public int progress() {
        // Example: 2 queued plus a running, non-aborted operation gives 3; if the running one is
        // aborted it gives 2.
        final T running = runningOperation;
        return transfersQueue.size() + (running != null &&
                !running.isAborted() ? 1 : 0);
    }

    @Override
    public void run() {
        ShareBoxLogger.v(this, "Transfer thread starting");
        try {
            while (true) {
                try {
                    // Each pass makes a new progress builder; the summary notifications from an
                    // earlier batch are not affected.
                    initializeNotification();
                    // Wait until an operation is enqueued
                    runningOperation = transfersQueue.take();
                    fireOnProgressChanged();
                    notifyCurrentNotification();
                    if (transferThreadListener != null)
                        transferThreadListener.onTransferOperationStarted(this);
                    String runningTransferName = runningOperation.name();
                    // The subclass writes the transfer name into the builder. Progress then starts
                    // at zero over the operation's size, and the queue count is refreshed before
                    // the notification is shown again.
                    updateCurrentRunning(notificationProgressBuilder, runningTransferName);
                    updateProgress(runningOperation.size(), 0);
                    updateNotificationQueueSize();
                    notifyCurrentNotification();

                    // Set progress operation handler
                    runningOperation.setProgressOperationHandler(new ProgressHandler() {
                        // Zero means nothing has been reported yet, so the first callback always
                        // gets through.
                        long lastTimeNotif = 0;

                        public void progress(long total, long progression) {
                            long nextTime = System.currentTimeMillis();
                            // Throttle: with callbacks at 1000, 1500 and 2100 ms, the first
                            // passes, 1500 is dropped (500 < 1000), and 2100 passes (1100 since
                            // the last). A final callback that comes too soon is also dropped.
                            if (lastTimeNotif != 0 && nextTime - lastTimeNotif < REPEAT_TIMER)
                                return;
                            lastTimeNotif = nextTime;
                            // Call back to display progression amount
                            onTransferProgress(total, progression);
                            updateProgress(total, progression);
                            notifyCurrentNotification();
                        }
                    });
                    // The hook runs after the progress handler is installed and just before the
                    // operation starts.
                    onTransferStarted();

                    // Run transferOperation
                    Object transferResult = runningOperation.start(false);

                    // Transfer terminated ?
                    if (!runningOperation.isAborted()) {
                        ShareBoxLogger.d(this, "Transfer finished : " + transferResult);
                        successItems.add(runningOperation.getItem());

                        // Action on background operation end
                        onTransferFinished(transferResult);
                    } else {
                        ShareBoxLogger.d(this, "background operation is aborted");
                        cancelItems.add(runningOperation.getItem());

                        // Action on background operation abortion
                        onTransferAborted(transferResult);
                    }
                } catch (OperationException e) {
                    // The operation was set by take() before anything here could throw, so
                    // runningOperation is not null in this handler.
                    ShareBoxLogger.w(this, "Error while executing file transfert operation "
                            + runningOperation, e);
                    errorItems.add(runningOperation.getItem());

                    // Action on background operation error
                    onTransferFailed(e);
                } finally {
                    // Cleared whatever the outcome, so isTransferRunning, progress() and items()
                    // stop counting this operation before listeners are told it finished.
                    runningOperation = null;
                    fireOnProgressChanged();
                    if (transferThreadListener != null)
                        transferThreadListener.onTransferOperationFinished(this);

                    // The batch ends only when nothing is queued; if more work is waiting, the
                    // outcome lists keep growing.
                    if (transfersQueue.size() == 0) {
                        if (transferThreadListener != null)
                            transferThreadListener.onTransferQueueEmpty(this);

                        // Cancel on going notification
                        cancelCurrentNotification();

                        if (successItems != null && !successItems.isEmpty()) {
                            Notification map = createNotification(TransferStatus.FINISHED, successItems).build();
                            displayNewNotification(map);
                        }

                        if (errorItems != null && !errorItems.isEmpty()) {
                            Notification map = createNotification(TransferStatus.FAILED, errorItems).build();
                            displayNewNotification(map);
                        }

                        if (cancelItems != null && !cancelItems.isEmpty()) {
                            Notification map = createNotification(TransferStatus.CANCELLED, cancelItems).build();
                            displayNewNotification(map);
                        }

                        // Clearing here starts a new batch, so the next summary does not repeat
                        // items already reported.
                        if (successItems != null) {
                            successItems.clear();
                        }
                        if (errorItems != null) {
                            errorItems.clear();
                        }
                        if (cancelItems != null) {
                            cancelItems.clear();
                        }
                    } else {
                        updateNotificationQueueSize();
                    }
                }
            }
        } catch (InterruptedException e) {
            // On interrupt only the ongoing notification is removed; outcomes gathered so far are
            // not shown.
            ShareBoxLogger.i(this, "Thread interrupted. All transfers aborted.");
            cancelCurrentNotification();
            ShareBoxLogger.i(this, "Thread stopped");
        }
    }

    /**
     * On transfer abort
     * Should update the on going notification
     */
    protected abstract void onTransferAborted(Object transferResult);

    /**
     * On transfer failure
     * Should update the on going notification
     */
    protected abstract void onTransferFailed(OperationException e);

    /**
     * On transfer finished
     * Should update the on going notification
     */
    protected abstract void onTransferFinished(Object transferResult);

    /**
     * On transfer progress is changed
     * Should update the on going notification
     */
    protected abstract void onTransferProgress(long total, long progress);

    /**
     * On transfer started
     * Should update the on going notification
     */
    protected abstract void onTransferStarted();

    /**
     * Sets the progress changed callback
     */
    @Override
    public void setOnProgressChangedCallback(Runnable onProgressChangedCallback) {
        // Read when each posted task runs, so it can be replaced while transfers are in progress.
        mOnProgressChangedCallback = onProgressChangedCallback;
    }

    public void setTransferThreadListener(TransferThreadListener listener) {
        this.transferThreadListener = listener;
    }

    /**
     * Replaces the progress notification under the same id with a dismissible notice. Tapping it
     * opens DisconnectedHomeActivity, and it is posted on the file transfer channel.
     */
    protected void showDisconnectedNotification() {
        @ColorInt int cloudColor = ContextExtensionKt.getColorCompat(context, R.color.cloud);

        // Init values
        String title = context.getString(R.string.DISSOCIATED);
        String text = context.getString(R.string.DISSOCIATED_DEVICE);

        // Init pending intent
        Intent notificationIntent = new Intent(context.getApplicationContext(), DisconnectedHomeActivity.class);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
        PendingIntent contentIntent = NotificationExtensionKt.getPendingIntentActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_file_transfer")
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setColor(cloudColor)
                .setTicker(title)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);

        // Wrapping the builder in BigTextStyle lets the expanded notification show the full text.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder).setBigContentTitle(title).bigText(text);
        displayNewNotification(bigStyle.build());
    }

    /**
     * Called once per transfer, right after it is taken from the queue, to put its name on the new
     * builder.
     */
    protected abstract void updateCurrentRunning(NotificationCompat.Builder builder, String runningTransferName);

    /**
     * Used for every notify and cancel this thread makes, so progress, summary and disconnection
     * notifications replace one another.
     */
    protected abstract int getOnGoingNotificationId();

    /**
     * TRANSFERRING is used for the per-transfer progress builder; the other three are used for the
     * end-of-batch summaries.
     */
    public enum TransferStatus {
        TRANSFERRING,
        FINISHED,
        FAILED,
        CANCELLED
    }

    /**
     * Gets the items of the matching outcome list, or an empty list for the progress builder.
     */
    protected abstract NotificationCompat.Builder createNotification(TransferStatus type, List<Item> items);

    @Override
    public void cancel(TransferCenterServiceItemObservable itemObservable) {
        final T running = runningOperation;
        // equals is called on the argument, so a null running operation is simply not matched; a
        // queued one is removed, and removing one that is absent changes nothing.
        if (itemObservable.equals(running)) {
            running.abort();
        } else {
            transfersQueue.remove(itemObservable);
        }
        // The argument must be a TransferOperation, or this cast throws. Its item is deleted only
        // when it has a localId, whether it was running or queued.
        Item item = ((TransferOperation) itemObservable).getItem();
        if (item != null && item.localId != null) {
            beanService.deleteItem(item);
        }

        // Observers and the notification are refreshed so the cancelled entry and the smaller
        // queue count show at once.
        fireOnProgressChanged();
        updateNotificationQueueSize();
        notifyCurrentNotification();
    }

    @Override
    public boolean starting() {
        return false;
    }

    @Override
    public boolean isItemsObservable() {
        return true;
    }

    @Override
    public int total() {
        return -1;
    }
}
