/*
 * Runs upload transfers as a TransferThread and turns its lifecycle hooks into local database
 * updates, listener callbacks and notifications. When an operation starts, its pre-created local
 * item is marked UPLOADING. Progress, finish, abort and failure are then relayed to the registered
 * OnItemUploadListener instances, and a finished upload is merged into that local record.
 * runningOperation and transfersQueue are inherited state read by these overrides. The listener
 * list has its own lock and is copied before each dispatch. Quota and payment errors also empty
 * the whole queue and post an explanatory notification.
 */
package com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils.ErrorCode;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.UploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService.OnItemUploadListener;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;

import java.util.ArrayList;
import java.util.List;

public class UploadThread extends
        TransferThread<UploadTransferOperation> {

    /**
     * Only touched while synchronized on itself (add, remove, copy), so registration is safe from
     * any thread; dispatch never iterates it directly.
     */
    private final ArrayList<OnItemUploadListener> listeners = new ArrayList<OnItemUploadListener>();

    public UploadThread(final Context context) {
        super(context);
    }

    /**
     * Shared starting point for every notification built here: the file-transfer channel, the
     * upload-done icon and the cloud colour, plus a placeholder content intent that callers may
     * replace.
     */
    private NotificationCompat.Builder buildNotification() {
        final PendingIntent pendingIntent = NotificationExtensionKt.getDummyPendingIntentActivity(context);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_file_transfer");
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        notificationBuilder.setColor(ContextExtensionKt.getColorCompat(context, R.color.cloud));
        return notificationBuilder;
    }

    /**
     * Deletes the placeholder of the current runningOperation rather than any item a caller holds,
     * so runningOperation must still be set when this runs.
     */
    private void deletePreCreatedItem() {
        final Item preCreatedItem = runningOperation.getPreCreatedItem();
        beanService.deleteItem(preCreatedItem);
    }

    /**
     * The snapshot is taken under the lock and iterated outside it. A listener that adds or
     * removes listeners during a callback changes only the live list, and the current dispatch
     * still reaches everyone in the snapshot.
     */
    private List<OnItemUploadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<OnItemUploadListener>(listeners);
        }
    }

    private void fireItemUploadFinished(final Item item) {
        for (final OnItemUploadListener listener : copyListeners()) {
            listener.onItemUploadFinished(item);
        }
    }

    /**
     * Parameters arrive as (processed, total, item) but are passed to the listener reordered as
     * (item, processed, total).
     */
    private void fireItemUploadProgress(final long processed, final long total, final Item item) {
        for (final OnItemUploadListener listener : copyListeners()) {
            listener.onItemUploadProgress(item, processed, total);
        }
    }

    private void fireItemUploadStarted(final Item item) {
        for (final OnItemUploadListener listener : copyListeners()) {
            listener.onItemUploadStarted(item);
        }
    }

    private void fireItemUploadStopped(final Item item) {
        for (final OnItemUploadListener listener : copyListeners()) {
            listener.onItemUploadStopped(item);
        }
    }

    /**
     * Only these three codes make onTransferFailed drop the remaining queue; any other code fails
     * just the running upload.
     */
    private boolean mustStopRestantTransfers(final ErrorCode errorCode) {
        return errorCode == ErrorCode.NOT_ENOUGHT_SPACE //
                || errorCode == ErrorCode.OVERSTORAGE //
                || errorCode == ErrorCode.PAYMENT_REQUIRED;
    }

    private void showNotEnoughSpaceNotification() {
        final NotificationCompat.Builder notificationBuilder = buildNotification();

        // Replaces the placeholder intent from buildNotification, so tapping opens the configured
        // upgrade URL with ACTION_VIEW.
        final PendingIntent pendingIntent = NotificationExtensionKt.getPendingIntentActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, configuration.urls.getUpgrade()), 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(context.getString(R.string.UPLOAD_FAILED));
        final String contentTitle = context.getString(R.string.NOT_ENOUGH_STORAGE);
        final String contentText = context.getString(R.string.ACCOUNT_UPGRADE_DETAILS, context.getString(R.string.APP_NAME));
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);

        // BigTextStyle shows the full text when the notification is expanded, with the same title
        // as the collapsed view.
        final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.setBigContentTitle(contentTitle);
        notificationStyle.bigText(contentText);
        displayNewNotification(notificationStyle.build());
    }

    private void showOverStorageNotification() {
        final NotificationCompat.Builder notificationBuilder = buildNotification();
        notificationBuilder.setTicker(context.getString(R.string.UPLOAD_FAILED));
        final String contentTitle = context.getString(R.string.UPLOAD_FAILED);
        // secureSizeInGb() is concatenated with "" so it is passed to the format string as text.
        final String contentText = context.getString(R.string.OVERSTORAGE_UNAVAILABLE, preferencesService.getConfig().secureSizeInGb() + "");
        final PendingIntent pendingIntent = NotificationExtensionKt.getDummyPendingIntentActivity(context);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);

        final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.setBigContentTitle(contentTitle);
        notificationStyle.bigText(contentText);
        displayNewNotification(notificationStyle.build());
    }

    private void showPaymentRequiredNotification() {
        final NotificationCompat.Builder notificationBuilder = buildNotification();

        notificationBuilder.setTicker(context.getString(R.string.UPLOAD_FAILED));
        final String contentTitle = context.getString(R.string.UPLOAD_FAILED);
        final String contentText = context.getString(R.string.PAYMENT_REQUIRED_UNAVAILABLE, context.getString(R.string.WEBSITE));
        final PendingIntent pendingIntent = NotificationExtensionKt.getDummyPendingIntentActivity(context);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);

        final NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.setBigContentTitle(contentTitle);
        notificationStyle.bigText(contentText);
        displayNewNotification(notificationStyle.build());
    }

    public void addOnItemUploadListener(final OnItemUploadListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void cancelTransfer(final Item preCreatedItem) {
        UploadTransferOperation opToRemove = null;
        // Read once into a local so the null check and getPreCreatedItem() see the same operation
        // even if the field is replaced meanwhile.
        final UploadTransferOperation running = runningOperation;
        if (running != null && running.getPreCreatedItem().equals(preCreatedItem)) {
            opToRemove = running;
        } else
            for (final UploadTransferOperation op : transfersQueue) {
                if (op.getPreCreatedItem().equals(preCreatedItem)) {
                    opToRemove = op;
                    break;
                }
            }
        transfersQueue.remove(opToRemove);
        if (opToRemove != null) {
            opToRemove.abort();
        }
        beanService.deleteItem(preCreatedItem);
    }

    @Override
    protected NotificationCompat.Builder createNotification(final TransferStatus status, final List<Item> items) {
        final NotificationCompat.Builder notificationBuilder = buildNotification();

        final int itemsCount = items.size();
        final boolean singleItem = itemsCount == 1;
        // Left empty when there is not exactly one item; it is only read in the single-item
        // branches.
        final String firstItemName = singleItem ? items.get(0).name : "";
        final Intent intent = new Intent(context, MainActivity.class);

        switch (status) {
            case CANCELLED:
                notificationBuilder.setTicker(context.getString(R.string.UPLOAD_CANCELED));
                notificationBuilder.setContentTitle(context.getString(R.string.UPLOAD_CANCELED));
                if (singleItem) {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_OF_CANCELED, firstItemName));
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_COUNT_CANCELED, itemsCount + ""));
                }
                notificationBuilder.setAutoCancel(true);
                break;
            case FAILED:
                notificationBuilder.setTicker(context.getString(R.string.UPLOAD_FAILED));
                notificationBuilder.setContentTitle(context.getString(R.string.UPLOAD_FAILED));
                if (itemsCount == 1) {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_OF_FAILED, firstItemName));
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_COUNT_FAILED, itemsCount + ""));
                }
                notificationBuilder.setAutoCancel(true);
                break;
            case FINISHED:
                notificationBuilder.setTicker(context.getString(R.string.UPLOAD_SUCCEEDED));
                notificationBuilder.setContentTitle(context.getString(R.string.UPLOAD_SUCCEEDED));
                if (itemsCount == 1) {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_OF_SUCCEEDED, firstItemName));
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.UPLOAD_COUNT_SUCCEEDED, itemsCount + ""));
                }
                // FINISHED needs a non-empty list, since an empty one would make this get(-1). The
                // parent id of the last item is sent as EXTRA_PARENT_ID.
                final Item lastItem = items.get(items.size() - 1);
                intent.putExtra("EXTRA_PARENT_ID", lastItem.parentId);
                notificationBuilder.setAutoCancel(true);
                break;
            case TRANSFERRING:
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
                notificationBuilder.setTicker(context.getString(R.string.UPLOADING));
                notificationBuilder.setContentTitle(context.getString(R.string.UPLOADING));
                // Ongoing keeps the progress notification from being swiped away, and
                // only-alert-once stops repeated sounds as it is rebuilt during the transfer.
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setAutoCancel(false);
                break;
            default:
                break;
        }
        // All statuses share request code 0, so FLAG_UPDATE_CURRENT makes the existing
        // PendingIntent take this intent's extras instead of keeping stale ones.
        PendingIntent pendingIntent = NotificationExtensionKt.getPendingIntentActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        return notificationBuilder;
    }

    @Override
    protected int getOnGoingNotificationId() {
        return 103;
    }

    @Override
    protected void onTransferAborted(final Object preCreatedItem) {
        // Removes the running operation's placeholder, then reports the item it was given as
        // stopped.
        final Item item = (Item) preCreatedItem;
        deletePreCreatedItem();
        fireItemUploadStopped(item);
    }

    @Override
    protected void onTransferFailed(final OperationException e) {
        // Queued transfers are reported stopped before the queue is cleared, because after clear()
        // there is nothing left to iterate. On every path the running upload's placeholder is then
        // deleted and reported stopped.
        final ErrorCode errorCode = ErrorCodeUtils.getErrorCode(e);
        if (mustStopRestantTransfers(errorCode)) {
            // fire on stop for queued transfers
            for (final UploadTransferOperation operation : transfersQueue) {
                fireItemUploadStopped(operation.getPreCreatedItem());
            }
            // cancel all the current transfers
            transfersQueue.clear();
            cancelCurrentNotification();
            // display an informer notification
            switch (errorCode) {
                case NOT_ENOUGHT_SPACE:
                    showNotEnoughSpaceNotification();
                    break;
                case OVERSTORAGE:
                    showOverStorageNotification();
                    break;
                case PAYMENT_REQUIRED:
                    showPaymentRequiredNotification();
                    break;
                case DISSOCIATED:
                    showDisconnectedNotification();
                default:
                    break;
            }
        }
        deletePreCreatedItem();
        // Relies on runningOperation still being set when this hook runs.
        fireItemUploadStopped(runningOperation.getPreCreatedItem());
    }

    @Override
    protected void onTransferFinished(final Object transferredItem) {
        // Listeners get the result of merging the server's item into the pre-created local record,
        // not the raw server item.
        final Item item = beanService.mergeServerInLocalItemInDb((Item) transferredItem,
                runningOperation.getPreCreatedItem());
        fireItemUploadFinished(item);
    }

    @Override
    protected void onTransferProgress(final long processedBytes, final long totalBytes) {
        // When the operation has no item, the progress event is dropped rather than sent with a
        // null item.
        final Item item = runningOperation.getItem();
        if (item == null) {
            return;
        }
        fireItemUploadProgress(processedBytes, totalBytes, item);
    }

    @Override
    protected void onTransferStarted() {
        final Item runningItem = runningOperation.getPreCreatedItem();
        // The local state is written before listeners are told, so a listener that reads the
        // database sees UPLOADING.
        beanService.updateItemLocalState(runningItem, ItemLocalState.UPLOADING);
        fireItemUploadStarted(runningItem);
    }

    public void removeOnItemUploadListener(final OnItemUploadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    protected void updateCurrentRunning(final NotificationCompat.Builder notificationBuilder, final String itemName) {
        // While transferring, the title is replaced with one naming the item currently being
        // uploaded.
        notificationBuilder.setContentTitle(context.getString(R.string.UPLOADING_OF, itemName));
    }

}
