/*
 * Abstract base for the app's Android services. It creates the subclass's notification channel in
 * onCreate on API 26 and above, and provides notification builders bound to that channel. It
 * reaches application-wide singletons through ShareBoxApplication. It also owns a Wi-Fi lock that
 * subclasses take with holdWifiLock and that is released in onDestroy. Subclasses supply the lock
 * tag, the channel id and the channel name.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester
import com.ixlalor.mobile.android.sharebox.manager.SyncManager
import com.ixlalor.mobile.android.sharebox.operation.OperationService
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader
import com.ixlalor.mobile.android.sharebox.service.PathService
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.createChannel

abstract class BaseService : Service() {

    /**
     * This is null until the first holdWifiLock call creates it, and the same instance is reused
     * afterwards.
     */
    private var wifiLock: WifiManager.WifiLock? = null

    abstract fun getName(): String

    abstract fun getChannelName(): String

    abstract fun getChannelId(): String

    /**
     * The builder targets getChannelId(). On API 26 and above, notifications only show once
     * onCreate has created that channel.
     */
    protected fun baseNotification(@DrawableRes icon: Int = R.drawable.stat_sys_working): NotificationCompat.Builder =
            NotificationCompat.Builder(this, getChannelId())
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setColor(getColorCompat(R.color.cloud))
                    .setSmallIcon(icon)

    protected val advHttpRequester: AdvHttpRequester
        get() = shareBoxApplication.advHttpRequester

    protected val advImageLoader: AdvImageLoader
        get() = shareBoxApplication.advImageLoader

    protected val operationService: OperationService
        get() = shareBoxApplication.operationService

    protected val pathService: PathService
        get() = shareBoxApplication.pathService

    /**
     * The cast assumes the manifest's application class is ShareBoxApplication. Each service
     * property above is resolved through it on every access.
     */
    protected val shareBoxApplication: ShareBoxApplication
        get() {
            return application as ShareBoxApplication
        }

    protected val syncManager: SyncManager
        get() = shareBoxApplication.syncManager

    /**
     * Repeated calls are harmless: the lock is created once and acquired only when it is not
     * already held.
     */
    protected fun holdWifiLock() {
        if (wifiLock == null) {
            val wifi = getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getName())
        }
        wifiLock?.apply {
            // With reference counting off, the single release in releaseWifiLock frees the lock no
            // matter how many times holdWifiLock ran.
            setReferenceCounted(false)
            if (!isHeld) {
                acquire()
            }
        }
    }

    /**
     * This does nothing if the lock was never created or is not held.
     */
    private fun releaseWifiLock() {
        wifiLock?.apply {
            if (isHeld) {
                release()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createChannel(getChannelId(), getChannelName())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseWifiLock()
    }

    /**
     * The icon given here replaces the default icon that baseNotification already set.
     */
    protected fun startNotification(@StringRes title: Int,
                                    @DrawableRes icon: Int = R.drawable.stat_sys_working): Notification {

        return baseNotification()
                .setContentTitle(getString(title))
                .setSmallIcon(icon)
                .build()
    }

}
