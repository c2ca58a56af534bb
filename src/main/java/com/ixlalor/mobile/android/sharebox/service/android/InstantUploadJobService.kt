/*
 * Schedules and runs a JobScheduler job that wakes instant upload when the network allows it and,
 * on Android N and later, when images or videos in the media store change. scheduleAndStart builds
 * the job from createJobInfo and also starts InstantUploadService right away. When the system runs
 * the job, onStartJob registers this object with InstantUploadManager and checks for pending
 * uploads. If there are pending uploads, it launches a full analyze and starts the upload service;
 * if not, it unregisters and finishes the job. The manager's onStop callback later unregisters and
 * finishes the job through the stored params, and authentication failures cancel the job after
 * posting a disconnected notification.
 */
package com.ixlalor.mobile.android.sharebox.service.android

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.manager.InstantUploadManager
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException
import com.ixlalor.mobile.android.sharebox.ui.utils.doAsync
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.getPendingIntentActivity
import com.ixlalor.mobile.android.sharebox.ui.utils.onComplete
import com.ixlalor.mobile.android.sharebox.utils.MediaStoreUtils

class InstantUploadJobService : JobService(), InstantUploadManager.Listener {
    companion object {
        /**
         * Upper bound of 100 seconds between the first media change and the job run, used as the
         * trigger content max delay.
         */
        private const val MAX_LATENCY = 100_000L
        /**
         * Quiet period of 10 seconds: the job waits until no new media change has arrived for this
         * long before running.
         */
        const val MINIMUM_LATENCY = 10_000L
        /**
         * Shared by schedule and cancel; scheduling again with the same id replaces the existing
         * job instead of adding a second one.
         */
        private const val JOB_ID = 234

        const val BATTERY_MIN_LIMIT = 0.2f

        @JvmStatic
        fun scheduleAndStart(context: Context) {
            (context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler?)?.let {
                it.schedule(createJobInfo(context))
                InstantUploadService.start(context)
            }
        }

        @JvmStatic
        fun cancel(context: Context) {
            (context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler?)?.cancel(JOB_ID)
        }

        private fun createJobInfo(context: Context): JobInfo {
            val shareBoxApplication =
                context.applicationContext as ShareBoxApplication
            val preferencesService = shareBoxApplication.preferencesService
            val jobId =
                ComponentName(context, InstantUploadJobService::class.java)
            // The wifi-only preference maps to an unmetered network requirement; otherwise any
            // connection satisfies the job.
            val requiredNetworkType =
                if (preferencesService.instantUploadWifi()) JobInfo.NETWORK_TYPE_UNMETERED else JobInfo.NETWORK_TYPE_ANY
            // With linear backoff the delay grows by 30 s per failed attempt, so the first retry
            // waits 30 s, the second 60 s and the third 90 s.
            val builder = JobInfo.Builder(JOB_ID, jobId)
                .setRequiredNetworkType(requiredNetworkType)
                // retry with a linear backoff starting at 30 sec
                .setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_LINEAR)
            // Content URI triggers need API 24; on older releases the job has only the network
            // constraint and no media trigger.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FLAG_NOTIFY_FOR_DESCENDANTS makes changes to individual items under the external
                // image and video URIs fire the job, not just changes to the collection URI
                // itself.
                builder.addTriggerContentUri(
                    JobInfo.TriggerContentUri(
                        MediaStoreUtils.getImageExtContentUri(),
                        JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
                    )
                )
                builder.addTriggerContentUri(
                    JobInfo.TriggerContentUri(
                        MediaStoreUtils.getVideoExtContentUri(),
                        JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
                    )
                )
                // If photos keep arriving every 5 s, the 10 s quiet period never elapses, and the
                // 100 s max delay forces the run anyway, 100 s after the first change.
                builder.setTriggerContentUpdateDelay(MINIMUM_LATENCY)
                builder.setTriggerContentMaxDelay(MAX_LATENCY)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The battery-not-low constraint exists only from API 26.
                builder.setRequiresBatteryNotLow(true)
            }
            return builder.build()
        }
    }

    private val instantUploadManager: InstantUploadManager
        get() = (application as ShareBoxApplication).instantUploadManager

    /**
     * Set in onStartJob so the manager's onStop callback can finish the same job later; null until
     * the system has started the job.
     */
    private var params: JobParameters? = null

    private fun buildDisconnectedNotification(): NotificationCompat.Builder {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent that opens
        // DisconnectedHomeActivity.
        val disconnectedPendingIntent =
            getPendingIntentActivity(
                0,
                Intent(applicationContext, DisconnectedHomeActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )

        return NotificationCompat.Builder(this, "channel_file_transfer")
            .setContentIntent(disconnectedPendingIntent)
            .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
            .setColor(getColorCompat(R.color.cloud))
            .setAutoCancel(true)
    }

    /**
     * Returns the manager's answer on pending uploads. Either operation exception type turns into
     * false, so the caller just finishes the job; any other exception propagates.
     */
    private fun hasPendingIntent(): Boolean {
        return try {
            instantUploadManager.hasPendingUploads()
        } catch (e: FailOperationException) {
            //ignore
            false
        } catch (e: FatalOperationException) {
            e.printStackTrace()
            ShareBoxLogger.d(this, "hasPendingUploads with error: $e")
            val isDissociated =
                e.errorType == FatalOperationException.FatalErrorType.TOKEN_INVALID
            val notAuthenticated =
                e.errorType == FatalOperationException.FatalErrorType.NOT_AUTHENTICATED
            // An invalid token or a missing authentication means further runs cannot succeed, so
            // the user is notified and the scheduled job is removed; other fatal error types are
            // only logged.
            if (isDissociated || notAuthenticated) {
                showDisconnectedNotification()
                cancel(this)
            }
            false
        }
    }

    private fun showDisconnectedNotification() {
        val title = getString(R.string.DISSOCIATED)
        val text = getString(R.string.DISSOCIATED_DEVICE)
        val bigTextStyle = buildDisconnectedNotification()
            .setTicker(getString(R.string.DISSOCIATED))
            .setContentTitle(title)
            .setContentText(text)
            .let {
                NotificationCompat.BigTextStyle(it).setBigContentTitle(title).bigText(text)
            }
        val notification = bigTextStyle.build()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 103 makes each new disconnected notice replace the previous one instead of
        // stacking.
        notificationManager.notify(103, notification)
    }

    /**
     * Returning true tells the system the work continues after this method returns, so the job
     * stays active until jobFinished is called here or in onStop.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        ShareBoxLogger.d(this, "onStartJob")
        this.params = params
        // Registered before the check starts so the manager's callbacks, including onStop, reach
        // this job while uploads run.
        instantUploadManager.addListener(this)
        // check if there is any pending files to upload.
        doAsync {
            // The check runs inside doAsync, and its result is acted on in the onComplete block.
            val hasPendingUploads = hasPendingIntent()
            onComplete {
                if (hasPendingUploads) {
                    (application as ShareBoxApplication)
                        .instantUploadManager.launchFullAnalyze()
                    InstantUploadService.start(this@InstantUploadJobService)
                } else {
                    instantUploadManager.removeListener(this@InstantUploadJobService)
                    // wantsReschedule is true even when nothing is pending, so the system runs the
                    // job again according to the backoff criteria.
                    jobFinished(params, true)
                }
            }
        }
        return true
    }

    override fun onStart() {
        // not used
    }

    /**
     * Called by InstantUploadManager when its work ends; this releases the job it held since
     * onStartJob and asks for a reschedule.
     */
    override fun onStop() {
        ShareBoxLogger.d(this, "onStop")
        instantUploadManager.removeListener(this)
        jobFinished(params, true)
    }

    override fun onFinish(total: Int) {
        // not used
    }

    override fun onRequireStoragePermission() {
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // The system has determined that this job should stop before it had a chance to complete.
        // return false to drop.
        ShareBoxLogger.d(this, "onStopJob")
        // Returning true asks the system to reschedule the job it interrupted, according to the
        // backoff criteria.
        return true
    }
}
