/*
 * Specializes TransferThread for downloads: it reacts to transfer outcomes and builds the Android
 * notifications shown for them. When a transfer finishes, the resulting File is remembered in
 * lastDownloadedFile and passed to the media scanner. When one fails, the error code decides
 * whether the remaining queue is dropped and which warning replaces the running notification.
 * createNotification builds the notification for each status and reads lastDownloadedFile so that
 * a single successful download opens that file; in every other case the notification opens
 * MainActivity. Every builder starts from createNotificationBuilder, which sets the shared
 * channel, timestamp, icon, color and a placeholder content intent.
 */
package com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import androidx.core.app.NotificationCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.DownloadItemPartOperation;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;
import java.util.List;

/***
 * Thread for handling download requests.
 */

public class DownloadThread extends TransferThread<DownloadItemPartOperation> {

    /* Last downloaded file */
    private File lastDownloadedFile;

    public DownloadThread(Context context) {
        super(context);
    }

    /**
     * Cancellation is not supported by this thread; does nothing.
     *
     * @param item filtering criteria
     */
    @Override
    public synchronized void cancelTransfer(Item item) {
    }

    /**
     * Maps the exception to an error code. Only codes accepted by mustStopRestantTransfers empty
     * the pending queue and cancel the current notification before a specific warning is shown.
     * Any other error leaves the queue alone, so later downloads still run.
     */
    @Override
    protected void onTransferFailed(OperationException e) {
        ErrorCodeUtils.ErrorCode errorCode = ErrorCodeUtils.getErrorCode(e);
        if (mustStopRestantTransfers(errorCode)) {
            // The queue is emptied before the notification work, so no queued download starts
            // after this kind of error.
            transfersQueue.clear();
            cancelCurrentNotification();
            switch (errorCode) {
                case OVERSTORAGE: {
                    showOverStorageNotification();
                    break;
                }
                case PAYMENT_REQUIRED:
                    showPaymentRequiredNotification();
                    break;
                case DISSOCIATED:
                    showDisconnectedNotification();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The item is cast to File, so a finished item of any other type throws ClassCastException
     * here. The stored file is what a FINISHED notification for a single item offers to open.
     */
    @Override
    protected void onTransferFinished(Object item) {
        lastDownloadedFile = (File) item;
        // Add to media library.
        MediaScannerConnection.scanFile(context, new String[] { lastDownloadedFile.getPath() }, null, null);
    }

    /**
     * @return true if the error code must stop all restant downloads
     */
    private boolean mustStopRestantTransfers(ErrorCodeUtils.ErrorCode errorCode) {
        // True only for OVERSTORAGE and PAYMENT_REQUIRED; every other code, DISSOCIATED included,
        // returns false.
        return errorCode == ErrorCodeUtils.ErrorCode.OVERSTORAGE || errorCode == ErrorCodeUtils.ErrorCode.PAYMENT_REQUIRED;
    }

    /**
     * Show an overstorage notification
     */
    private void showOverStorageNotification() {
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder();
        notificationBuilder.setTicker(
            context.getString(R.string.DOWNLOAD_FAILED));

        String title = context.getString(R.string.DOWNLOAD_FAILED);
        // The size from the config is turned into a String with "" + before it is inserted into
        // the localized message.
        String text = context.getString(R.string.OVERSTORAGE_UNAVAILABLE,
            "" + preferencesService.getConfig().secureSizeInGb());

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        // BigTextStyle lets the long explanation expand instead of being cut to one line; the
        // plain content text stays as the collapsed fallback.
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.setBigContentTitle(title);
        notificationStyle.bigText(text);

        displayNewNotification(notificationStyle.build());
    }

    /**
     * Show an payment required notification
     */
    private void showPaymentRequiredNotification() {
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder();
        notificationBuilder.setTicker(
            this.context.getString(R.string.DOWNLOAD_FAILED));

        String title = this.context.getString(R.string.DOWNLOAD_FAILED);
        // The message embeds the WEBSITE string resource, so the user can see where payment is
        // handled.
        String text = this.context.getString(R.string.PAYMENT_REQUIRED_UNAVAILABLE,
            this.context.getString(R.string.WEBSITE));

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notificationStyle.setBigContentTitle(title);
        notificationStyle.bigText(text);

        displayNewNotification(notificationStyle.build());
    }

    /**
     * Method to update the content of the notification to be displayed when the thread is running.
     * @param builder the notification builder to update
     * @param currentRunningName the name of the item currently transferring
     */
    @Override
    protected void updateCurrentRunning(NotificationCompat.Builder builder, String currentRunningName) {
        // Only the title changes here; it is formatted with the name of the item currently
        // downloading.
        builder.setContentTitle(context.getString(R.string.DOWNLOADING_OF, currentRunningName));
    }

    @Override
    protected int getOnGoingNotificationId() {
        // Fixed value, so every call returns the same id for this thread's ongoing notification.
        return 104;
    }

    @Override
    public String toString() {
        // Returns only the simple class name, for example "DownloadThread".
        return this.getClass().getSimpleName();
    }

    /**
     * Method to build the notification matching the given transfer status.
     * @return the notification builder
     */
    @Override
    protected NotificationCompat.Builder createNotification(TransferThread.TransferStatus status, List<Item> items) {
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder();
        // Terminal notifications dismiss themselves when tapped; TRANSFERRING turns this off again
        // below.
        notificationBuilder.setAutoCancel(true);
        // The count selects the wording. With 1 item the item's name goes into the _OF_ strings.
        // With 0 or, say, 3 items, itemName stays empty and the COUNT strings receive "0" or "3".
        int multipleOperations = items.size(); // 0, 1 or more
        String itemName = multipleOperations == 1 ? items.get(0).name : "";
        boolean openFileIntentSet = false;
        switch (status) {
            case CANCELLED:
                notificationBuilder.setTicker(
                    context.getString(R.string.DOWNLOAD_CANCELED));
                notificationBuilder.setContentTitle(context.getString(R.string.DOWNLOAD_CANCELED));
                if (multipleOperations == 1) {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_OF_CANCELED, itemName));
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_COUNT_CANCELED, multipleOperations + ""));
                }
                break;
            case FAILED:
                notificationBuilder.setTicker(
                    context.getString(R.string.DOWNLOAD_FAILED));
                notificationBuilder.setContentTitle(context.getString(R.string.DOWNLOAD_FAILED));
                if (multipleOperations == 1) {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_OF_FAILED, itemName));
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_COUNT_FAILED, multipleOperations + ""));
                }
                break;
            case FINISHED:
                notificationBuilder.setTicker(
                    context.getString(R.string.DOWNLOAD_SUCCEEDED));
                notificationBuilder.setContentTitle(context.getString(R.string.DOWNLOAD_SUCCEEDED));
                if (multipleOperations == 1) {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_OF_SUCCEEDED, itemName));
                    // lastDownloadedFile holds the most recent finished transfer and is null until
                    // one finishes. If it is null, or getOpenIntent returns null, the flag stays
                    // false and the MainActivity intent is used.
                    if (lastDownloadedFile != null) {
                        final Intent openFileIntent = FileUtils.getOpenIntent(context, lastDownloadedFile);
                        if (openFileIntent != null) {
                            notificationBuilder.setContentIntent(NotificationExtensionKt.getPendingIntentActivity(context, 0, openFileIntent, 0));
                            openFileIntentSet = true;
                        }
                    }
                } else {
                    notificationBuilder.setContentText(context.getString(R.string.DOWNLOAD_COUNT_SUCCEEDED, multipleOperations + ""));
                }
                break;
            case TRANSFERRING:
                // The animated download icon replaces the "done" icon set by
                // createNotificationBuilder while work is in progress.
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                notificationBuilder.setTicker(
                    context.getString(R.string.DOWNLOADING));
                notificationBuilder.setContentTitle(context.getString(R.string.DOWNLOADING));
                // Ongoing keeps the user from swiping it away, and alert-once keeps repeated
                // progress updates from sounding again.
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setAutoCancel(false);
                break;
            default:
                break;
        }
        // open intent creation
        final Intent notificationIntent = new Intent(this.context, MainActivity.class);
        // NEW_TASK is required to start an activity from outside an activity context, and
        // CLEAR_TASK drops any existing task stack so MainActivity starts fresh.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This is set after the switch, so every status without an open-file intent ends up with a
        // content intent that opens MainActivity. It replaces the dummy intent from
        // createNotificationBuilder.
        if (!openFileIntentSet) {
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
            // intent's extras instead of keeping stale ones.
            notificationBuilder.setContentIntent(
                NotificationExtensionKt.getPendingIntentActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Local-only keeps these notifications from being bridged to connected wearable devices.
        notificationBuilder.setLocalOnly(true);
        return notificationBuilder;
    }

    private NotificationCompat.Builder createNotificationBuilder() {
        PendingIntent noActionPendingIntent = NotificationExtensionKt.getDummyPendingIntentActivity(context);

        // On Android 8 and later, "channel_file_transfer" must already be registered as a channel,
        // or the system does not post the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "channel_file_transfer");
        mBuilder.setWhen(System.currentTimeMillis());
        // A placeholder intent so a notification is never left without a content intent; callers
        // may replace it.
        mBuilder.setContentIntent(noActionPendingIntent);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setColor(ContextExtensionKt.getColorCompat(context, R.color.cloud));

        return mBuilder;
    }

    /**
     * The aborted, progress and started hooks do nothing for downloads, and an abort leaves
     * lastDownloadedFile unchanged.
     */
    @Override
    protected void onTransferAborted(Object item) {
    }

    @Override
    protected void onTransferProgress(long transferred, long total) {
    }

    @Override
    protected void onTransferStarted() {
    }
}
