/*
 * Runs a bound service that owns one download worker thread and one upload worker thread, created
 * and started in onCreate and interrupted in onDestroy. Clients bind through LocalBinder and call
 * the service to queue transfers, cancel uploads and register upload listeners; each call is
 * forwarded to the matching thread. A shared listener receives each thread's start, queue-empty
 * and finish events and keeps the service in the foreground while either thread has work, showing
 * the ongoing notification of the thread that triggered it. The callbacks share isForeground and
 * foregroundNotificationId and are synchronized on the listener object.
 */
package com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.bean.Item
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.DownloadItemPartOperation
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.UploadTransferOperation
import com.ixlalor.mobile.android.sharebox.service.android.BaseService
import com.ixlalor.mobile.android.sharebox.utils.safelyStartForegroundService

class FileTransferService : BaseService() {
    private val binder = LocalBinder()

    private lateinit var downloadThread: DownloadThread
    private lateinit var uploadThread: UploadThread

    /**
     * Notification id of the thread that currently owns the foreground state; onTransferQueueEmpty
     * compares it with a thread's id to decide whether that thread owns the foreground.
     */
    private var foregroundNotificationId: Int = 0
    private var running: Boolean = false

    inner class LocalBinder : Binder() {
        val service: FileTransferService
            get() = this@FileTransferService
    }

    override fun getName(): String = SERVICE_NAME

    override fun getChannelId(): String = CHANNEL_ID

    override fun getChannelName(): String = getString(R.string.FILE_TRANSFER)

    /**
     * Exposes the upload thread itself as the observable for the transfer center.
     */
    val uploadOperationService: TransferCenterServiceObservable
        get() = uploadThread

    fun addUpload(operation: UploadTransferOperation) {
        uploadThread.addTransferToQueue(operation)
    }

    fun addUpload(operations: List<UploadTransferOperation>) {
        uploadThread.addTransfersToQueue(operations)
    }

    fun addDownload(operation: DownloadItemPartOperation) {
        downloadThread.addTransferToQueue(operation)
    }

    /**
     * Locks the service instance, not the listener object the transfer callbacks lock on.
     */
    @Synchronized
    fun cancelUpload(item: Item) {
        uploadThread.cancelTransfer(item)
    }

    val isUploadRunning: Boolean
        get() = uploadThread.isTransferRunning

    fun addOnItemUploadListener(listener: OnItemUploadListener) {
        uploadThread.addOnItemUploadListener(listener)
    }

    fun removeOnItemUploadListener(listener: OnItemUploadListener) {
        uploadThread.removeOnItemUploadListener(listener)
    }

    /**
     * Every intent gets the same binder; callers read LocalBinder.service to reach this instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        downloadThread = DownloadThread(this)
        uploadThread = UploadThread(this)
        // The listener is attached before start, so events from the first transfers reach it.
        downloadThread.setTransferThreadListener(transferThreadListener)
        uploadThread.setTransferThreadListener(transferThreadListener)
        downloadThread.start()
        uploadThread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        // The shared listener is detached before the threads are interrupted.
        downloadThread.setTransferThreadListener(null)
        uploadThread.setTransferThreadListener(null)
        downloadThread.interrupt()
        uploadThread.interrupt()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels every notification this app has posted, including the threads' ongoing ones.
        nm.cancelAll()
    }

    /**
     * Becomes true only inside the safelyStartForegroundService callback, so it stays false if
     * that callback never runs.
     */
    internal var isForeground = false

    private val transferThreadListener = object : TransferThread.TransferThreadListener {
        override fun onTransferOperationEnqueued(transferThread: TransferThread<*>) {}

        @Synchronized
        override fun onTransferOperationStarted(transferThread: TransferThread<*>) {
            // Only the first thread to start while the service is not foreground takes ownership;
            // a later start by the other thread keeps the existing notification.
            if (isForeground) {
                return
            }

            foregroundNotificationId = transferThread.onGoingNotificationId
            val currentOnGoingNotification = transferThread.currentOnGoingNotification
            this@FileTransferService.safelyStartForegroundService(foregroundNotificationId, currentOnGoingNotification) {
                isForeground = true
                ShareBoxLogger.d(this@FileTransferService, "$transferThread triggered foreground")
            }
        }

        @Synchronized
        override fun onTransferQueueEmpty(transferThread: TransferThread<*>) {
            if (!isForeground) {
                ShareBoxLogger.w(this@FileTransferService, "$transferThread is now idle but did not trigger foreground")
                return
            }

            // Example: download empties its queue while upload still has two queued items; if the
            // download notification owned the foreground, ownership switches to upload, otherwise
            // nothing changes.
            val otherTransferThread: TransferThread<*> = if (transferThread === downloadThread) uploadThread else downloadThread

            if (transferThread.onGoingNotificationId == foregroundNotificationId) {
                if (otherTransferThread.queueSize == 0 && !otherTransferThread.isTransferRunning) {
                    stopForeground(true)
                    isForeground = false
                    ShareBoxLogger.d(this@FileTransferService, "Upload & download thread idle. Stop foreground")
                } else {
                    foregroundNotificationId = otherTransferThread.onGoingNotificationId
                    val currentOnGoingNotification = otherTransferThread.currentOnGoingNotification
                    // isForeground stays true here; only the owning id and notification change.
                    this@FileTransferService.safelyStartForegroundService(foregroundNotificationId, currentOnGoingNotification) {
                        ShareBoxLogger.d(this@FileTransferService, "Switch foreground from $transferThread to $otherTransferThread")
                    }
                }
            } else {
                ShareBoxLogger.d(this@FileTransferService, "$transferThread is now idle but $otherTransferThread is foreground")
            }
        }

        @Synchronized
        override fun onTransferOperationFinished(transferThread: TransferThread<*>) {
            val otherTransferThread: TransferThread<*> = if (transferThread === downloadThread) uploadThread else downloadThread
            // Unlike onTransferQueueEmpty, this does not check which thread owns the notification,
            // and foregroundNotificationId is left unchanged.
            if (isForeground && transferThread.queueSize == 0 && otherTransferThread.queueSize == 0 && !otherTransferThread.isTransferRunning) {
                stopForeground(true)
                isForeground = false
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Listener for item upload.
     */
    interface OnItemUploadListener {
        fun onItemUploadStarted(item: Item)
        /**
         * max and progress are nullable, so callers must handle missing values.
         */
        fun onItemUploadProgress(item: Item, max: Long?, progress: Long?)
        fun onItemUploadStopped(item: Item)
        fun onItemUploadFinished(item: Item)
    }

    /**
     * No-op defaults, so subclasses override only the callbacks they need.
     */
    abstract class SimpleOnItemUploadListener : OnItemUploadListener {
        override fun onItemUploadFinished(item: Item) {}
        override fun onItemUploadProgress(item: Item, max: Long?, progress: Long?) {}
        override fun onItemUploadStarted(item: Item) {}
        override fun onItemUploadStopped(item: Item) {}
    }

    companion object {
        private const val SERVICE_NAME = "FileTransferService"
        /**
         * Public so other code can refer to the channel that getChannelId returns.
         */
        const val CHANNEL_ID = "channel_file_transfer"
    }
}
