/*
 * Helpers for notifications. createChannel registers a low-importance channel only when no channel
 * with that id exists. getPendingIntentActivity builds activity PendingIntents and adds the
 * immutable flag on API 31 and above.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.createChannel(id: String, name: String) {
    val channel = getNotificationChannel(id)
    // An existing channel is left untouched, so a different name passed later is not applied.
    if (channel != null) return

    createNotificationChannel(
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
    )
}

@JvmName("getPendingIntentActivity")
fun Context.getPendingIntentActivity(requestCode: Int = 0, intent: Intent = Intent(), flags: Int = 0): PendingIntent =
    PendingIntent.getActivity(
        this, requestCode,
        intent, flags or getImmutableFlag()
    )

fun getDummyPendingIntentActivity(context: Context) =
    context.getPendingIntentActivity()

/**
 * Below SDK 31 this returns 0, so the caller's flags pass through unchanged.
 */
fun getImmutableFlag(): Int = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else 0
