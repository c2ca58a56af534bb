/*
 * Reacts to the new-picture and new-video broadcasts by scheduling InstantUploadService, but only
 * below API 24 and only when the instant-upload preference is on. Any other action, and any
 * broadcast on newer devices, is ignored.
 */
package com.ixlalor.mobile.android.sharebox.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService

class InstantUploadBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (listOf(
                ACTION_NEW_PICTURE,
                ACTION_NEW_VIDEO
            ).contains(intent.action) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        ) {
            // The broadcast is only handled below API 24
            if ((context.applicationContext as ShareBoxApplication).preferencesService.instantUpload()) {
                // The preference is read through ShareBoxApplication, so the cast fails if the
                // application context is not that class.
                InstantUploadService.schedule(context)
            }
        }
    }

    companion object {
        private const val ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE"
        private const val ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO"
    }
}
