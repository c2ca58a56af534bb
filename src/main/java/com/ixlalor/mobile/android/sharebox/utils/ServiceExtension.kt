package com.ixlalor.mobile.android.sharebox.utils

import android.app.Notification
import android.app.Service

/**
 * Form of Service.safelyStartForegroundService taking the service as first argument, for callers
 * inside a service's inner objects.
 */
fun safelyStartForegroundService(
    service: Service,
    id: Int,
    notification: Notification,
    onSuccess: () -> Unit = {}
) {
    service.safelyStartForegroundService(id, notification, onSuccess)
}
