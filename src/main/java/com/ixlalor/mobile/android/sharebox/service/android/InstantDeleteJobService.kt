/*
 * Runs a periodic job, every two days, that asks InstantDeleteManager off the main thread how much
 * space could be freed. When that amount reaches the manager's minimum, it posts a low-priority
 * notification that opens InstantDeleteSettingsActivity. schedule registers the job only if no job
 * with its id is pending, and cancel removes it. onStartJob returns at once and ends the job later
 * with jobFinished, from the completion callback.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.Formatter

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.InstantDeleteSettingsActivity
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.manager.InstantDeleteManager
import com.ixlalor.mobile.android.sharebox.ui.utils.doAsync
import com.ixlalor.mobile.android.sharebox.ui.utils.onComplete
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.getPendingIntentActivity

/**
 * JobService that notifies the user when enough space can be freed.
 */

class InstantDeleteJobService : JobService() {

    /**
     * This is overwritten on each onStartJob call.
     */
    private var params: JobParameters? = null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // The early return keeps an existing channel and its user-changed settings as they are.
        if (getNotificationManager().getNotificationChannel(CHANNEL_ID) != null) {
            return
        }

        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.free_up_space),
                                          NotificationManager.IMPORTANCE_LOW)

        getNotificationManager().createNotificationChannel(channel)
    }

    /**
     * This assumes the application class is ShareBoxApplication.
     */
    internal fun getInstantDeleteManager(): InstantDeleteManager {
        return (application as ShareBoxApplication).instantDeleteManager
    }

    private fun getNotificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * size is in bytes and is shown through Formatter.formatFileSize as a localized unit string.
     */
    internal fun showNotification(size: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createChannel()
        }

        val pendingIntent = getPendingIntentActivity(intent = Intent(this, InstantDeleteSettingsActivity::class.java))

        val title: String = getString(R.string.free_up_space)
        val contentText: String = getString(R.string.free_up_space_notification_subtitle,
                                            Formatter.formatFileSize(this.applicationContext, size))

        // setAutoCancel dismisses the notification on tap, and setLocalOnly keeps it off bridged
        // devices. BigTextStyle shows the full subtitle when the notification is expanded.
        val builder: Notification = NotificationCompat.Builder(this.applicationContext, CHANNEL_ID)
                .setTicker(title)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_sos_clean)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(getColorCompat(R.color.cloud))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setLocalOnly(true)
                .setStyle(NotificationCompat.BigTextStyle()
                                  .setBigContentTitle(title)
                                  .bigText(contentText))
                .build()

        // The fixed id replaces any earlier notification from this job instead of stacking a new
        // one.
        getNotificationManager().notify(NOTIFICATION_ID_DONE, builder)
    }

    /**
     * Returning true tells the scheduler that work continues after this method returns, so
     * jobFinished must be called later.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        ShareBoxLogger.d("InstantDeleteJobService", "onStartJob")
        this.params = params
        this.doAsync {
            // Computing the space may be slow, so it runs in the doAsync block.
            val spaceToFree = this@InstantDeleteJobService.getInstantDeleteManager().getSpaceToFree()
            onComplete {
                // For example, with 300 bytes freeable and a 500-byte minimum, no notification is
                // posted, but the job still finishes.
                if (spaceToFree >= this@InstantDeleteJobService.getInstantDeleteManager().getMinSpaceToFree()) {
                    this@InstantDeleteJobService.showNotification(spaceToFree)
                }
                // This runs whether or not a notification was posted. Passing false asks for no
                // retry, and the periodic schedule triggers the next run.
                jobFinished(params, false)
            }
        }

        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        ShareBoxLogger.d("InstantDeleteJobService", "onStopJob")
        // Returning false means a job stopped early is not retried before its next period.
        return false
    }

    companion object {

        /**
         * The fixed id lets schedule detect an existing job and lets cancel find it.
         */
        private const val JOB_ID = 235

        private const val CHANNEL_ID = "InstantDeleteJobService"

        private const val NOTIFICATION_ID_DONE = 135

        /**
         * Interval between two runs.
         */
        private const val INTERVAL = 2 * 24 * 60 * 60 * 1000L

        /**
         * Create a [JobInfo] with default settings for all [InstantDeleteJobService].
         *
         * @return The [JobInfo]
         */
        private fun createJobInfo(context: Context): JobInfo {
            val serviceName = ComponentName(context, InstantDeleteJobService::class.java)
            // INTERVAL is 2*24*60*60*1000 = 172,800,000 ms, which is 48 hours.
            return JobInfo.Builder(JOB_ID, serviceName)
                    .setPeriodic(INTERVAL)
                    .build()
        }

        /**
         * Cancel the job that run service.
         *
         * @param context Current application context
         */
        @JvmStatic
        fun cancel(context: Context) {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler? ?: return)
                    .cancel(JOB_ID)
        }

        /**
         * Schedule the job that run service.
         *
         * @param context Current application context
         */
        @JvmStatic
        fun schedule(context: Context) {
            // If the scheduler service is unavailable, nothing is scheduled.
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
                    ?: return

            // Scheduling again with the same id would replace the pending job and restart its
            // period, so the method returns early instead.
            if (jobScheduler.allPendingJobs.any { job -> job.id == JOB_ID }) {
                return
            }

            jobScheduler.schedule(InstantDeleteJobService.createJobInfo(context))
            ShareBoxLogger.d("InstantDeleteJobService", "schedule")
        }
    }
}
