/*
 * Runs one item synchronization as a foreground service. It is launched through start with the
 * sync action, and the cancel action fired from its own notification can stop it. sync refuses
 * when syncManager is already analyzing or syncing, or when the device is offline. Otherwise it
 * asks syncManager to analyze, and it registers a synchronize listener and calls
 * performSynchronize only when analysis finishes uncancelled with a positive predicted size. That
 * listener rewrites the running notification as progress arrives, and its finish callback removes
 * it and posts a separate success notification when the run is complete and not cancelled.
 * syncStarted is shared between sync and hideSyncingNotification, and every ending path calls
 * hideSyncingNotification, which also stops the service.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.manager.SyncManager
import com.ixlalor.mobile.android.sharebox.ui.utils.getDummyPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.getImmutableFlag
import com.ixlalor.mobile.android.sharebox.ui.utils.isOnline
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils
import com.ixlalor.mobile.android.sharebox.utils.safelyStartForegroundService

class SyncItemsService : BaseService() {
    override fun getName(): String = SERVICE_NAME

    /**
     * Set from performAnalyze's return value and cleared by hideSyncingNotification. It tells a
     * refused later sync request whether this instance still has its own sync running, so the
     * refusal does not tear that sync down.
     */
    private var syncStarted = false

    private fun getNotificationManager(): NotificationManager {
        return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun getChannelId(): String {
        return CHANNEL_ID
    }

    override fun getChannelName(): String {
        return getString(R.string.SYNCHRONYZATION)
    }

    /**
     * This service is used only at start, no more bind
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Passes NOTIFICATION_ID_RUNNING and a syncing notification to safelyStartForegroundService,
     * with a block that clears any leftover success notification and calls holdWifiLock.
     */
    override fun onCreate() {
        super.onCreate()
        safelyStartForegroundService(NOTIFICATION_ID_RUNNING, startNotification(R.string.SYNCHRONYZING)){
            getNotificationManager().cancel(NOTIFICATION_ID_DONE)
            holdWifiLock()
        }
    }


    /**
     * Intents with no action or an unrecognised action are ignored, and the service stays in
     * whatever state it was in.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.let {
            when (it) {
                ACTION_CANCEL -> cancel()
                ACTION_SYNC -> sync()
            }
        }

        return START_NOT_STICKY // if the service is killed, don't restart it
    }

    private fun cancel() {
        hideSyncingNotification()
        syncManager.abort()
    }

    /**
     * When syncManager is busy and syncStarted is true, this instance owns that work, so only the
     * toast is shown; otherwise the notification and the service are ended too.
     */
    private fun sync() {
        (when {
            syncManager.isAnalyzing || syncManager.isSyncing -> getString(R.string.CANNOT_PERFORM_ACTION_CAUSE_ITEMSYNC)
            else -> null
        })?.let {
            PopupUtils.showToast(this, it)
            if (!syncStarted) hideSyncingNotification()
            return
        }

        if (!isOnline(this)) {
            PopupUtils.showToast(this, R.string.NO_INTERNET_ACCESS)
            hideSyncingNotification()
            return
        }

        // performAnalyze returns whether analysis began; its callback may fire later, after
        // syncStarted has been set below.
        val started = syncManager.performAnalyze(object : SyncManager.DefaultAnalyzeListener() {
            override fun onAnalyzeFinished(cancelled: Boolean, predictedSize: Long) {
                // A predicted size of zero or less means nothing to transfer, so the run ends
                // without entering the synchronize phase.
                if (cancelled || predictedSize <= 0) {
                    hideSyncingNotification()
                    return
                }

                syncManager.setSynchronizeListener(object : SyncManager.DefaultSynchronizeListener() {
                    var itemName: String = ""

                    override fun onSynchronizeProgress(synchronizeProgressInfo: SyncManager.SynchronizeProgressInfo) {
                        // The notification is rebuilt only when the current item name changes, not
                        // on every progress report; because itemName starts empty, the first
                        // report with a non-empty name triggers an update.
                        if (synchronizeProgressInfo.currentItemName != itemName) {
                            itemName = synchronizeProgressInfo.currentItemName
                            showOrUpdateSyncingNotification(synchronizeProgressInfo.doneCount, synchronizeProgressInfo.totalCount)
                        }
                    }

                    override fun onSynchronizeFinished(cancelled: Boolean, complete: Boolean) {
                        hideSyncingNotification()
                        if (!cancelled && complete) {
                            showSuccessNotification()
                        }
                    }
                })
                // Passing -1, -1 shows the notification with no progress bar and no percentage
                // text.
                showOrUpdateSyncingNotification(-1, -1)
                syncManager.performSynchronize()
            }

        })

        syncStarted = started

        if (!started) {
            hideSyncingNotification()
        } else {
            showOrUpdateSyncingNotification(-1, -1)
        }
    }

    /**
     * This also stops the service, so every path that ends a sync, including errors and refusals
     * while this service has no sync of its own running, goes through here.
     */
    internal fun hideSyncingNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID_RUNNING)
        syncStarted = false

        stopSelf()
    }

    internal fun showOrUpdateSyncingNotification(doneCount: Int, totalCount: Int) {
        // Both counts must be positive; for example, 3 of 12 gives a bar at 3/12 and a percentage
        // formatted from 0.25, while 0 done shows a plain notification.
        val progress = doneCount > 0 && totalCount > 0
        val subContent = when {
            progress -> FormatUtils.formatPercentage(doneCount.toDouble() / totalCount.toDouble())
            else -> null
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates, and it
        // delivers ACTION_CANCEL back to onStartCommand.
        val cancelPendingIntent = PendingIntent.getService(
                this,
                0,
                Intent(this, SyncItemsService::class.java).setAction(ACTION_CANCEL),
                getImmutableFlag() or PendingIntent.FLAG_UPDATE_CURRENT)

        val title = getString(R.string.SYNCHRONYZING)

        val builder = baseNotification()
                .setContentTitle(title)
                .setTicker(getString(R.string.SYNCHRONYZATION))
                .addAction(0, getString(R.string.CANCEL), cancelPendingIntent)

        if (progress) {
            builder.setProgress(totalCount, doneCount, false)
        }

        if (subContent != null) {
            builder.setContentText(subContent)
        }

        // Clearing the success notification before posting the running one keeps both from showing
        // at once.
        getNotificationManager().cancel(NOTIFICATION_ID_DONE)
        getNotificationManager().notify(NOTIFICATION_ID_RUNNING, builder.build())
    }

    /**
     * Posts under NOTIFICATION_ID_DONE, separate from the running id, so the cancel in
     * hideSyncingNotification does not remove it.
     */
    internal fun showSuccessNotification() {
        val dummyPendingIntentActivity = getDummyPendingIntentActivity(this)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_working0)
                .setTicker(getString(R.string.SYNCHRONYZATION))
                .setContentTitle(getString(R.string.SYNCHRONYZATION))
                .setContentIntent(dummyPendingIntentActivity)
                .setContentText(getString(R.string.SYNCHRONIZATION_SUCCESS))
                .setAutoCancel(true)

        getNotificationManager().notify(NOTIFICATION_ID_DONE, builder.build())
    }

    companion object {
        private const val CHANNEL_ID = "channel_sync_items"
        private const val SERVICE_NAME = "SyncManager"
        private const val NOTIFICATION_ID_RUNNING = 100
        private const val NOTIFICATION_ID_DONE = 25
        private const val ACTION_SYNC = "SyncItemsService.SYNC"
        private const val ACTION_CANCEL = "SyncItemsService.CANCEL"

        /**
         * The sync itself begins in onStartCommand once this ACTION_SYNC intent arrives.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SyncItemsService::class.java).setAction(ACTION_SYNC)
            context.safelyStartForegroundService(intent)
        }
    }
}
