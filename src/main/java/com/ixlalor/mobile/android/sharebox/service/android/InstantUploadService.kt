/*
 * Foreground service that drives InstantUploadManager and reports its progress in notifications.
 * The companion helpers start the service with an action intent, and onStartCommand hands each
 * action to the matching manager method. onCreate enters the foreground with an uploading
 * notification, clears the last completion notice, holds a wifi lock and registers as a manager
 * listener until onDestroy. The manager then calls back: onStart refreshes the foreground
 * notification, onFinish posts the completion count, onRequireStoragePermission posts a
 * notification that opens MainActivity, and onStop leaves the foreground and stops the service.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Parcelable

import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable
import com.ixlalor.mobile.android.sharebox.manager.InstantUploadManager
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.ui.utils.getPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.utils.safelyStartForegroundService

/**
 * Service in charge of uploading the pending instant upload files
 */
class InstantUploadService : BaseService(), InstantUploadManager.Listener {
    /**
     * Read from the application on every access rather than cached in a field.
     */
    private val instantUploadManager: InstantUploadManager
        get() = shareBoxApplication.instantUploadManager

    private val notificationManager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

    /**
     * A count above 1 uses the plural string formatted with the count; 1, 0 or a negative count
     * all use the single-item text, so count 3 reads from N_NEW_MEDIAS_SAVED while count 0 reads
     * from ONE_NEW_MEDIA_SAVED.
     */
    private fun showUploadCompletedNotification(count: Int) {
        val contentIntent = Intent(this@InstantUploadService, MainActivity::class.java)
            .let {
                getPendingIntentActivity(intent = it)
            }
        val title = getString(R.string.INSTANT_UPLOAD)
        val text = if (count > 1) {
            getString(R.string.N_NEW_MEDIAS_SAVED, count)
        } else {
            getString(R.string.ONE_NEW_MEDIA_SAVED)
        }

        val builder = baseNotification(android.R.drawable.stat_sys_upload_done)
            .setTicker(getString(R.string.INSTANT_UPLOAD))
            .setContentIntent(contentIntent)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setLocalOnly(true)
        // Posted under NOTIFICATION_ID_DONE, so a later completion replaces the earlier one, and
        // onCreate removes it when a new run starts.
        NotificationCompat.BigTextStyle(builder)
            .setBigContentTitle(title)
            .bigText(text).build()
            .let {
                notificationManager.notify(NOTIFICATION_ID_DONE, it)
            }
    }

    override fun getChannelId(): String {
        return CHANNEL_ID
    }

    override fun getChannelName(): String {
        return getString(R.string.INSTANT_UPLOAD)
    }

    override fun getName(): String {
        return SERVICE_NAME
    }

    /**
     * Started-only service: returning null refuses binding.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Entering the foreground right in onCreate covers every start path, since each companion
        // helper launches the service through safelyStartForegroundService.
        safelyStartForegroundService(
            NotificationId.INSTANT_UPLOAD_SERVICE,
            startNotification(
                R.string.INSTANT_UPLOAD_UPLOADING_FULL,
                android.R.drawable.stat_sys_upload
            )
        ) {
            // Clearing the done notice keeps a stale completion message from the previous run from
            // sitting beside the new uploading notification.
            notificationManager.cancel(NOTIFICATION_ID_DONE)
            holdWifiLock()
        }
        // Must pair with the removal in onDestroy so the manager does not keep calling back into a
        // destroyed service.
        instantUploadManager.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        instantUploadManager.removeListener(this)
    }

    override fun onFinish(total: Int) {
        showUploadCompletedNotification(total)
    }

    override fun onRequireStoragePermission() {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // storage-permission flag is always carried to MainActivity.
        val contentIntent = getPendingIntentActivity(
            intent = Intent(this, MainActivity::class.java).apply {
                putExtra("EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION", true)
            }, flags = PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification =
            baseNotification(android.R.drawable.stat_sys_upload_done)
                .setTicker(getString(R.string.INSTANT_UPLOAD))
                .setContentIntent(contentIntent)
                .setContentTitle(getString(R.string.INSTANT_UPLOAD))
                .setContentText(getString(R.string.storage_permission_refused))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build()
        // A separate id from the completion notice means a permission request and a finished run
        // can be shown together.
        notificationManager.notify(NOTIFICATION_ID_PERMISSION_STORAGE_REQUIRED, notification)
    }

    /**
     * Reuses NotificationId.INSTANT_UPLOAD_SERVICE, so this updates the foreground notification
     * shown by onCreate instead of adding a second one.
     */
    override fun onStart() {
        // show a running notification
        safelyStartForegroundService(
            NotificationId.INSTANT_UPLOAD_SERVICE,
            startNotification(
                R.string.INSTANT_UPLOAD_UPLOADING_FULL,
                android.R.drawable.stat_sys_upload
            )
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent carries no action, so the service takes no action and stays as it is.
        if (intent == null) {
            return Service.START_REDELIVER_INTENT
        }
        val action = intent.action
        when (action) {
            ACTION_ANALYZE -> instantUploadManager.launchFullAnalyze()
            ACTION_SCHEDULE -> instantUploadManager.scheduleAnalyze()
            ACTION_STOP -> instantUploadManager.cleanAndShutdown()
            ACTION_CANCEL_ALL -> instantUploadManager.cancelAll()
            ACTION_CANCEL -> {
                // cancelItem stores a TransferCenterServiceItemObservable. If that extra is not an
                // InstantUploadFile, the safe cast yields null and nothing is cancelled.
                val item = intent.getParcelableExtra<Parcelable?>(KEY_ITEM) as? InstantUploadFile
                item?.let { instantUploadManager.cancel(it) }
            }
            else -> {
                // An unknown or missing action stops the service through the same path as the
                // manager's onStop callback.
                onStop()
            }
        }
        // START_REDELIVER_INTENT asks the system, if it kills the process, to recreate the service
        // and deliver the intent again, so the requested action runs a second time.
        return Service.START_REDELIVER_INTENT
    }

    override fun onStop() {
        // The uploading notification is cancelled explicitly as well as through
        // stopForeground(true), and only then does the service stop itself.
        notificationManager.cancel(NotificationId.INSTANT_UPLOAD_SERVICE)
        stopForeground(true)
        stopSelf()
    }

    companion object {
        private const val CHANNEL_ID = "channel_instant_upload"
        private const val NOTIFICATION_ID_DONE = 25
        private const val NOTIFICATION_ID_PERMISSION_STORAGE_REQUIRED = 26
        private const val NOTIFICATION_ID_RUNNING = 102
        private const val SERVICE_NAME = "InstantUploadService"
        private const val ACTION_SCHEDULE = "InstantUploadService.SCHEDULE"
        private const val ACTION_STOP = "InstantUploadService.STOP"
        private const val ACTION_ANALYZE = "InstantUploadService.ANALYZE"
        private const val ACTION_CANCEL_ALL = "InstantUploadService.CANCEL_ALL"
        private const val ACTION_CANCEL = "InstantUploadService.CANCEL"
        /**
         * Extra key under which cancelItem stores the item and onStartCommand reads it back.
         */
        private const val KEY_ITEM = "KEY_ITEM"

        /**
         * Cancels all the instant uploads
         */
        fun cancelAll(context: Context) {
            val intent = Intent(context, InstantUploadService::class.java)
                .setAction(ACTION_CANCEL_ALL)

            // If the service is not running, Android calls onCreate before onStartCommand, so the
            // foreground notification is up before the action is handled.
            context.safelyStartForegroundService(intent)
        }

        /**
         * Cancels the upload of the given item
         */
        fun cancelItem(context: Context, item: TransferCenterServiceItemObservable) {
            val intent = Intent(context, InstantUploadService::class.java)
                .setAction(ACTION_CANCEL)
                .apply {
                    // bundleOf puts the item in as a Parcelable extra, which onStartCommand reads
                    // back under KEY_ITEM.
                    putExtras(
                        bundleOf(KEY_ITEM to item)
                    )
                }
            context.safelyStartForegroundService(intent)
        }

        /**
         * Schedules the analyze task
         */
        fun schedule(context: Context) {
            val intent = Intent(context, InstantUploadService::class.java)
                .setAction(ACTION_SCHEDULE)

            context.safelyStartForegroundService(intent)
        }

        /**
         * Starts the analyze task
         */
        fun start(context: Context) {
            val intent = Intent(context, InstantUploadService::class.java)
                .setAction(ACTION_ANALYZE)

            context.safelyStartForegroundService(intent)
        }

        /**
         * Stops the service with a "clean" and "shut down"
         */
        @JvmStatic
        fun stop(context: Context) {
            val intent = Intent(context, InstantUploadService::class.java)
                .setAction(ACTION_STOP)

            // Goes through onStartCommand to cleanAndShutdown; the service itself stops only when
            // the manager later calls onStop.
            context.safelyStartForegroundService(intent)
        }
    }
}
