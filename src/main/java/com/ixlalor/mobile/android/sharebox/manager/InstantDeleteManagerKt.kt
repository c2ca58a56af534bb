/*
 * Derives a MediaStore content URI for an instant upload file from its file extension and stored
 * local id, so the file can be deleted through the content resolver.
 */
@file:JvmName("InstantDeleteManagerKt")

package com.ixlalor.mobile.android.sharebox.manager

import android.content.ContentUris
import android.net.Uri
import android.webkit.MimeTypeMap

import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils.ItemMimeType
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils.getItemType
import com.ixlalor.mobile.android.sharebox.utils.MediaStoreUtils

import java.io.File

/**
 * Convert the media store id in uri, or null when the file is neither an image nor a video.
 */
val InstantUploadFile.uri: Uri?
    get() {
        val file = File(path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        val itemType = getItemType(mimeType)
        // Types other than image or video yield null, and InstantDeleteManager then deletes the
        // file from disk instead.
        return when (itemType) {
            // The local id is appended as the row id, so id 42 gives the external images URI
            // ending in /42.
            ItemMimeType.IMAGE -> ContentUris.withAppendedId(MediaStoreUtils.getImageExtContentUri(), localId.toLong())
            ItemMimeType.VIDEO -> ContentUris.withAppendedId(MediaStoreUtils.getVideoExtContentUri(), localId.toLong())
            else -> null
        }
    }
