package com.ixlalor.mobile.android.sharebox.manager

import android.content.Context
import android.os.Build
import android.webkit.MimeTypeMap

import androidx.preference.PreferenceManager

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils.ItemMimeType
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils.getItemType

import java.io.File

import org.threeten.bp.ZonedDateTime

/**
 * Manage the deletion of already uploaded instant upload items.
 */
class InstantDeleteManager(
    private val databaseService: ModelDatabaseService,
    private val context: Context
) {
    private val sharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    private lateinit var userSettings: UserSettings

    private val mimeTypeMap by lazy { MimeTypeMap.getSingleton() }

    /**
     * Settings are read here and again at the start of start() and getSpaceToFree(), so preference
     * changes made after construction are picked up.
     */
    init {
        updateConfiguration()
    }

    /**
     * Delete a list of files using MediaStore.
     * @param uploadedFiles The list of files to delete.
     */
    private fun deleteFilesUsingMediaStore(uploadedFiles: List<InstantUploadFile>) {
        // A file with a media store uri is removed through the ContentResolver only, even when no
        // row is deleted. Other files are deleted from disk. The database row is removed and the
        // log written whatever the outcome.
        uploadedFiles.forEach { uploadedFile ->
            val file = File(uploadedFile.path)
            val deletedRows = uploadedFile.uri?.let { uri ->
                context.contentResolver.delete(uri, null, null)
            }
            if (deletedRows == null) {
                file.delete()
            }
            removeFromDatabase(uploadedFile)
            ShareBoxLogger.d(this, "${file.name} deleted")
        }
    }

    /**
     * Filter the list of uploaded file to obtain the list of files that can be deleted.
     * @return A list of files that can be deleted.
     */
    private fun getFilesEligibleToDelete(): List<InstantUploadFile> {
        val uploadedFiles = getUploadedFiles()
        return uploadedFiles.filter { uploadedFile ->
            val limitDate = userSettings.limitDate
            isItemEligible(limitDate, uploadedFile)
        }
    }

    /**
     * Get a list of all files already uploaded.
     */
    private fun getUploadedFiles(): List<InstantUploadFile> {
        return databaseService.getInstantUploadFilesByStatus(InstantUploadFile.Status.UPLOADED)
    }

    /**
     * Check if a file is eligible to delete.
     * @param limitDate The limit date from which a file can be deleted.
     * @param uploadedFile The file to check.
     * @return True if the file is eligible.
     */
    private fun isItemEligible(
        limitDate: Long,
        uploadedFile: InstantUploadFile
    ): Boolean {
        val file = File(uploadedFile.path)

        // A row whose file is gone is dropped from the database here, so even getSpaceToFree()
        // prunes rows.
        if (!file.exists()) {
            databaseService.deleteInstantUploadFile(uploadedFile)
            return false
        }

        val mimeType = mimeTypeMap.getMimeTypeFromExtension(file.extension)
        val itemType = getItemType(mimeType)

        if (userSettings.fileType == FileType.VIDEOS && itemType != ItemMimeType.VIDEO) {
            return false
        }

        if (userSettings.fileType == FileType.PHOTOS_AND_VIDEOS &&
            itemType != ItemMimeType.VIDEO &&
            itemType != ItemMimeType.IMAGE
        ) {
            return false
        }

        // The check is inclusive, so a file modified exactly at the limit is eligible. With TODAY,
        // any file modified up to now qualifies.
        return file.lastModified() <= limitDate
    }

    /**
     * Get the values saved in the SharedPreferences to populate the UserSettings object.
     */
    private fun updateConfiguration() {
        val fileLimitPeriodString = sharedPreferences.getString(
            context.getString(R.string.key_age_clean_file),
            FileLimitPeriod.ONE_MONTH.name
        )?.uppercase()
        val fileTypeString =
            sharedPreferences.getString(
                context.getString(R.string.key_type_clean_file),
                FileType.VIDEOS.name
            )?.uppercase()

        // Stored values must match enum names after uppercasing, since valueOf throws on anything
        // else.
        val fileLimitPeriod = FileLimitPeriod.valueOf(fileLimitPeriodString ?: "")
        val fileType = FileType.valueOf(fileTypeString ?: "")

        userSettings = UserSettings(fileLimitPeriod, fileType)

    }

    /**
     * Get the minimum space that must be freed.
     */
    fun getMinSpaceToFree(): Long {
        val itemFromSize = sharedPreferences.getInt(
            context.getString(R.string.key_clean_from_size),
            1
        )
        // Multiplies the Int setting by 100 MiB as a Long. The default of 1 gives 104857600 bytes,
        // and 5 gives 524288000.
        return itemFromSize * ONE_HUNDRED_MEGABYTES
    }

    /**
     * Get the space that can be freed.
     */
    fun getSpaceToFree(): Long {
        updateConfiguration()
        // Sums the lengths stored in the database, not the current sizes on disk.
        return getFilesEligibleToDelete().sumOf { it.length }.also {
            ShareBoxLogger.d(this, "$it to delete")
        }
    }

    /**
     * Remove a list of files from the database.
     * @param filesToRemove The list of files to remove.
     */
    fun removeFromDatabase(filesToRemove: List<InstantUploadFile>) {
        filesToRemove.forEach { file ->
            databaseService.deleteInstantUploadFile(file)
        }
    }

    /**
     * Start the deletion process.
     * Retrieve the files eligible for deletion and proceed with their removal.
     * From Android R on, a trash request is needed instead.
     */
    @Throws(TrashRequestNeededException::class)
    fun start() {
        updateConfiguration()
        val filesToDelete = getFilesEligibleToDelete()
        if (filesToDelete.isEmpty()) {
            ShareBoxLogger.d(this, "No file to delete")
            return
        }
        ShareBoxLogger.d(this, "${filesToDelete.size} files to delete")

        // On R and later nothing is deleted or removed from the database here. The caller gets the
        // files through the exception and can call removeFromDatabase afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            throw TrashRequestNeededException(filesToDelete)
        } else {
            deleteFilesUsingMediaStore(filesToDelete)
        }
    }

    /**
     * Remove a file from the database.
     */
    private fun removeFromDatabase(uploadedFile: InstantUploadFile) {
        databaseService.deleteInstantUploadFile(uploadedFile)
    }

    private class UserSettings(val fileLimitPeriod: FileLimitPeriod, val fileType: FileType) {
        val limitDate: Long
            get() = when (fileLimitPeriod) {
                FileLimitPeriod.TODAY -> ZonedDateTime.now()
                FileLimitPeriod.ONE_WEEK -> ZonedDateTime.now().minusWeeks(1)
                FileLimitPeriod.ONE_MONTH -> ZonedDateTime.now().minusMonths(1)
                FileLimitPeriod.SIX_MONTHS -> ZonedDateTime.now().minusMonths(6)
            }.toInstant().toEpochMilli()
    }

    private enum class FileLimitPeriod { TODAY, ONE_WEEK, ONE_MONTH, SIX_MONTHS }

    private enum class FileType { VIDEOS, PHOTOS_AND_VIDEOS }

    companion object {
        private const val ONE_HUNDRED_MEGABYTES = 100L * 1024 * 1024
    }
}
