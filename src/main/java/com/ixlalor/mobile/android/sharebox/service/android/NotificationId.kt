/*
 * Shared integer ids for service notifications; notifying again with the same id replaces the
 * earlier notification.
 */
package com.ixlalor.mobile.android.sharebox.service.android

object NotificationId {
    const val SYNC_ITEMS_SERVICE = 100
    const val BACKGROUND_OPERATION_SERVICE_UPLOAD = 103
    const val BACKGROUND_OPERATION_SERVICE_DOWNLOAD = 104
    const val INSTANT_UPLOAD_SERVICE = 102
    const val PLAYER_AUDIO_SERVICE = 101
}
