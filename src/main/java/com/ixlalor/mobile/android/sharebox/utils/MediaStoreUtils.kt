/*
 * Picks the external-volume MediaStore content URIs for images and videos, using the volume-name
 * lookup on Android 10 (Q) and later and the fixed EXTERNAL_CONTENT_URI constants on older
 * versions.
 */
package com.ixlalor.mobile.android.sharebox.utils

import android.net.Uri
import android.os.Build
import android.provider.MediaStore

object MediaStoreUtils {

    fun getImageExtContentUri(): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
    }

    fun getVideoExtContentUri(): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
    }
}
