/*
 * File helpers for the app: sizing and deleting file trees, copying streams, choosing icons and
 * MIME types from file name endings, and building view intents. Files go to other apps through
 * FileProvider content URIs, so getOpenIntent and the URI transform both rely on that provider
 * authority and on read grants. transformUriFromExternalProviderToOwnProvider copies each incoming
 * content URI into its own cache folder on the IO dispatcher, through getFile and
 * copyStreamToFile, then passes the resulting own-provider URIs to a callback. The object keeps no
 * mutable state of its own.
 */
package com.ixlalor.mobile.android.sharebox.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.nostra13.universalimageloader.utils.IoUtils
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileUtils {

    /**
     * Chunk size in bytes for the stream-to-stream copy; the file-from-URI copy uses its own 4 KiB
     * buffer.
     */
    private const val DEFAULT_BUFFER_SIZE = 8192

    /**
     * Suffixes include the leading dot and are matched without regard to case, so "Report.DOCX"
     * falls under TEXT.
     */
    object Extensions {
        val TEXT = listOf(".doc", ".docx")
        val EXCEL = listOf(".xls", ".xlsx")
        val PPT = listOf(".ppt", ".pptx")
        val IMAGE = listOf(".jpg", ".jpeg", ".gif", ".ai", ".png")
        val PDF = listOf(".pdf")
        val VIDEO = listOf(".avi", ".mp4")
    }

    /**
     * Result of getCollectionType, which callers use to tell one folder apart from a plain file
     * selection.
     */
    enum class FileCollectionType {
        ONE_DIR, ONLY_FILES, OTHER
    }

    /**
     * A suffix test, not a parse of the name: "a.tar.pdf" matches PDF, and "pdf" with no dot
     * matches nothing.
     */
    private fun hasExtension(name: String, extensions: List<String>) =
        extensions.any { name.endsWith(it, true) }

    @SuppressLint("QueryPermissionsNeeded")
    @JvmStatic
    fun openWithDefault(context: Context, file: File): Boolean {
        try {
            // A null intent means no MIME type is known for the extension, so nothing is started.
            val intent = getOpenIntent(context, file) ?: return false
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            // Any exception is logged and turned into false, for example when no installed app
            // handles the intent.
            ShareBoxLogger.i(context, "no application for $file", e)
        }
        return false
    }

    @JvmStatic
    fun getIconResourceByExtension(fileName: String): Int {
        // Branches are tried in order and the first match wins; "clip.MP4" gives the video icon,
        // and a name with no known suffix gets the unknown icon.
        return when {
            hasExtension(fileName, Extensions.TEXT) -> R.drawable.ic_type_text
            hasExtension(fileName, Extensions.EXCEL) -> R.drawable.ic_type_excel
            hasExtension(fileName, Extensions.PPT) -> R.drawable.ic_type_ppt
            hasExtension(fileName, Extensions.IMAGE) -> R.drawable.ic_type_img
            hasExtension(fileName, Extensions.PDF) -> R.drawable.ic_type_pdf
            hasExtension(fileName, Extensions.VIDEO) -> R.drawable.ic_type_video
            else -> R.drawable.ic_type_unknown
        }

    }

    /**
     * Tells whether the given files are a single directory, only plain files, or anything else.
     */
    @JvmStatic
    fun getCollectionType(files: Set<File>): FileCollectionType {
        // isDirectory is false for paths that do not exist, so those count as files. Examples:
        // {dir} gives ONE_DIR, {a.txt, b.txt} gives ONLY_FILES, and {dir, a.txt} or an empty set
        // gives OTHER.
        val dirCount = files.count { it.isDirectory }
        val fileCount = files.size - dirCount
        return when {
            dirCount == 1 && fileCount <= 0 -> FileCollectionType.ONE_DIR
            dirCount == 0 && fileCount >= 1 -> FileCollectionType.ONLY_FILES
            else -> FileCollectionType.OTHER
        }
    }

    @JvmStatic
    fun getUniqueFile(file: File, maxTry: Int): File {
        val name = file.path
        var i = 1
        var res: File = file
        while (res.exists() && i <= maxTry) {
            // The counter goes after the whole path, extension included: if "a.txt" and "a.txt(1)"
            // exist, the result is "a.txt(2)". Once maxTry names have been tried, the last one is
            // returned even if it exists.
            res = File(name + "(" + i++ + ")")
        }
        return res
    }

    @JvmStatic
    fun getFormattedDate(context: Context?, file: File): String {
        // lastModified returns 0 for a missing file, so such a file shows the epoch date.
        val date = Date(file.lastModified())
        return FormatUtils.formatDate(context, date) + " " + FormatUtils.formatTime(context, date)
    }

    @JvmStatic
    fun touch(file: File) {
        try {
            // Creates the file only when it is absent and leaves an existing file as it is.
            // Failures such as a missing parent folder are logged, not thrown.
            file.createNewFile()
        } catch (e: IOException) {
            ShareBoxLogger.i("FileUtils", "cannot touch $file", e)
        }
    }

    /**
     * Sums sizes, going into directories through length(File). A null or empty list gives 0.
     */
    fun length(files: List<File>?): Long {
        var length = 0L
        if (files?.isNotEmpty() == true) {
            for (f in files) {
                length += if (f.isDirectory) length(f) else f.length()
            }
        }
        return length
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copy(inputFile: File?, outputFile: File?) {
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = FileInputStream(inputFile)
            outputStream = FileOutputStream(outputFile)
            copy(inputStream, outputStream)
        } finally {
            // Both streams are closed whatever happens, but exceptions from opening or copying
            // still reach the caller.
            IoUtils.closeSilently(inputStream)
            IoUtils.closeSilently(outputStream)
        }
    }

    /** Copies all bytes from [input] to [output]. Returns the number of bytes copied.
     * The input and output streams are left open after the copy.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(input: InputStream, output: OutputStream): Int {
        var bytesCopied = 0
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            // The loop stops only at end of stream (-1); a read of 0 bytes just loops again.
            val bytes = input.read(buffer)
            if (-1 == bytes) {
                break
            } else {
                output.write(buffer, 0, bytes)
                bytesCopied += bytes
            }
        }
        return bytesCopied
    }

    fun length(directory: File): Long {
        var length: Long = 0
        if (directory.exists()) {
            // listFiles returns null when the path is not a readable directory; that case adds
            // nothing to the total.
            val files = directory.listFiles()
            if (files?.isNotEmpty() == true) {
                for (aFile in files) {
                    length += if (aFile.isDirectory) {
                        length(aFile)
                    } else {
                        aFile.length()
                    }
                }
            }
        }

        return length
    }

    @JvmStatic
    fun remainingLocalStorage(): Long {
        val stat = StatFs(Environment.getDataDirectory().absolutePath)
        val bytes = stat.availableBlocksLong
        val bytesPerBlock = stat.blockSizeLong

        // The free space in bytes is the number of available blocks times the block size.
        return bytes * bytesPerBlock
    }

    @JvmStatic
    fun listFirstLevelFiles(directory: File): List<File> {
        // The filter keeps plain files only, so subdirectories and their contents are left out.
        val files = directory.listFiles { obj: File -> obj.isFile }
        return ArrayList(listOf(*files))
    }

    /**
     * Handy method to delete a file, or a directory with its files.
     *
     * @param path the file or directory to be deleted.
     * @return true if the deletion is a success, false otherwise
     */
    @JvmStatic
    fun delete(path: File): Boolean {
        return if (path.isDirectory) {
            deleteDirectory(path)
        } else path.delete()
    }

    private fun deleteDirectory(path: File): Boolean {
        if (path.exists()) {
            // If the children cannot be listed, deleting the directory itself is still tried.
            val files = path.listFiles() ?: return path.delete()

            // Children go first, depth-first, because File.delete refuses a non-empty directory.
            // Their results are ignored, so a child that stays behind shows up as false from the
            // final delete.
            for (file in files) {
                if (file.isDirectory) {
                    deleteDirectory(file)
                } else {
                    file.delete()
                }
            }
        }
        return path.delete()
    }


    /**
     * Clears all files in a given directory
     *
     * @param dir the directory to be cleared
     */
    @JvmStatic
    fun clearDirectory(dir: File) {
        // Only the contents are removed and dir itself stays. If the listing is null, nothing is
        // done.
        val children = dir.listFiles()
        children?.let {
            for (child in it) {
                delete(child)
            }
        }
    }

    @JvmStatic
    fun getOpenIntent(context: Context?, file: File?): Intent? {
        val uri = FileProvider.getUriForFile(context!!, "com.ixlalor.sosphotos.FileProvider", file!!)
        // The extension comes from the file URL: "/x/report.pdf" gives "pdf", which MimeTypeMap
        // maps to "application/pdf".
        val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType == null) {
            return null
        }
        else {
            val intent = Intent(Intent.ACTION_VIEW)
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(uri, mimeType)
            return intent
        }
    }

    @JvmStatic
    fun transformUriFromExternalProviderToOwnProvider(lifecycleOwner: LifecycleOwner, context: Context, uris: List<Uri>, onTransformed: ((uriList: ArrayList<Uri>) -> Unit)) {
        // Runs in the lifecycle scope, copying off the main thread. If it is cancelled before
        // finishing, the callback is never called. Failed URIs are dropped, so the result can be
        // shorter than the input.
        lifecycleOwner.lifecycleScope.launch {
            val uriList: MutableList<Uri> = java.util.ArrayList()
            for ((index, uri) in uris.withIndex()) {
                val file = try {
                    // Each copy runs on the IO dispatcher and the loop resumes on the lifecycle
                    // scope's dispatcher. The index picks a separate cache folder for each item.
                    // Only IOException is caught here.
                    withContext(Dispatchers.IO) { getFile(context, uri, index) }
                } catch (e: IOException) {
                    null
                }
                val path = if (file?.exists() == true) {
                    FileProvider.getUriForFile(context, "com.ixlalor.sosphotos.FileProvider", file)
                }
                else {
                    ShareBoxLogger.e(context, "Couldn't get file for uri: $uri")
                    // A partial copy is removed so it does not stay in the cache.
                    file?.delete()
                    null
                }

                if (path != null) {
                    uriList.add(path)
                }
            }
            // Output keeps the order of the input, minus dropped items, and the callback gets its
            // own copy of the list.
            onTransformed(ArrayList(uriList))
        }
    }

    /**
     * Retrieve the file from an content/Uri
     */
    private fun getFile(context: Context, uri: Uri, index: Int): File? {
        val contentResolver = context.contentResolver

        // Selection, selection args and sort order are null since we only want one value : the display name
        val filename = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            // Only the display name column was asked for, so it is at index 0. If the query gives
            // no cursor, the name is empty.
            cursor.getString(0)
        } ?: ""
        // Open stream
        val inputStream = contentResolver.openInputStream(uri)
        // A null stream from the resolver makes the whole result null, which the caller treats as
        // failure.
        return inputStream?.use {
            // Only the last path segment is kept so the copy stays inside the cache directory;
            // each URI of the list gets its own folder, so copies of the same name don't meet
            val file = File(File(context.cacheDir, "shared$index").apply { mkdirs() }, File(filename).name)
            // Copies input stream to file
            copyStreamToFile(it, file)
            file
        }
    }

    @Throws(FileNotFoundException::class)
    private fun copyStreamToFile(inputStream: InputStream, outputFile: File) {
        inputStream.use { input ->
            val outputStream = FileOutputStream(outputFile)
            outputStream.use { output ->
                val buffer = ByteArray(4 * 1024) // buffer size
                while (true) {
                    val byteCount = input.read(buffer)
                    if (byteCount < 0) break
                    output.write(buffer, 0, byteCount)
                }
                // Flushing before close makes sure all buffered bytes reach the file before the
                // caller checks it exists.
                output.flush()
            }
        }
    }

    @JvmStatic
    fun getMimeType(url: String): String? {
        // The text after the last dot is lowercased: "photo.JPG" gives "jpg", which maps to
        // "image/jpeg". With no dot, lastIndexOf gives -1, so the whole string is used.
        val ext = url.substring(url.lastIndexOf('.') + 1).lowercase(Locale.getDefault())
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        ShareBoxLogger.d("FileUtils", "mimetype $mime for $ext")
        return mime
    }

}
