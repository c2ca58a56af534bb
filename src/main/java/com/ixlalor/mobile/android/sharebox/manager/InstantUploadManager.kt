/*
 * Finds photos and videos under DCIM and Pictures that the server does not have yet, and uploads
 * them one at a time. An analyze pass runs on a single-thread executor. It checks Wi-Fi and
 * battery, finishes any fingerprint migration, loads the server's SHA-1 set and the database
 * records, re-examines failed uploads, hashes new MediaStore files and stores each as UPLOADED or
 * TO_UPLOAD. It then rebuilds the queue from the database and starts a dedicated thread that takes
 * files from a blocking queue and sends them synchronously. The queue, the current file, the
 * thread reference and an abort flag are shared by the executor, the upload thread and callers.
 * Queue snapshots are posted to the main thread for the transfer center, and listeners hear start,
 * stop, finish and permission events.
 */
package com.ixlalor.mobile.android.sharebox.manager

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.model.bean.ItemFingerprint
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException
import com.ixlalor.mobile.android.sharebox.operation.OperationService
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException.FatalErrorType
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException
import com.ixlalor.mobile.android.sharebox.service.ConfigDependantService
import com.ixlalor.mobile.android.sharebox.service.PathService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService
import com.ixlalor.mobile.android.sharebox.ui.utils.getBatteryPercentage
import com.ixlalor.mobile.android.sharebox.ui.utils.isConnectedToWifi
import com.ixlalor.mobile.android.sharebox.ui.utils.isOnline
import com.ixlalor.mobile.android.sharebox.ui.utils.isReadExtStoragePermissionGranted
import com.ixlalor.mobile.android.sharebox.usecase.CheckUserAuthenticatedUseCase
import com.ixlalor.mobile.android.sharebox.utils.BitmapUtils
import com.ixlalor.mobile.android.sharebox.utils.IOUtils
import com.ixlalor.mobile.android.sharebox.utils.MediaStoreUtils
import com.ixlalor.mobile.android.sharebox.utils.SecureUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.sql.Date
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves as the transfer center observable for instant uploads: items and progress come from a
 * main-thread snapshot of the current file plus the queue, while cancellation requests are handed
 * to InstantUploadService.
 */
class InstantUploadManager(
    private val context: Context
) : TransferCenterServiceObservable {

    /**
     * One SHA-1 digest shared by every hash. It is set in init, and construction throws if SHA-1
     * is missing, so it is not null on any built instance. Only fileSha1, which is synchronized,
     * touches it.
     */
    private var messageDigest: MessageDigest?
    @Volatile
    private var uploaderThread: Thread? = null

    /**
     * Runs analyze passes, queue preparation, cancelAll and shutdown cleanup one at a time, in the
     * order they were submitted, so these never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Main-thread handler used to debounce scheduled analyses and to apply queue snapshots where
     * the UI reads them.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write set, so the executor and upload thread can iterate while listeners are added
     * or removed; adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    /**
     * Raised by cleanAndShutdown and lowered again at the end of its executor task. Long steps
     * poll it between phases and between files so they stop early during shutdown.
     */
    private val isAborted = AtomicBoolean().apply { set(false) }

    /**
     * Files waiting for the upload thread, in the order they were added. The thread blocks on
     * take() when it is empty.
     */
    private val instantUploadFilesQueue = LinkedBlockingQueue<InstantUploadFile>()
    /**
     * Lock under which cancel and uploadingFiles read currentInstantUploadFile.
     */
    private val currentUploadMonitor = Object()
    /**
     * Snapshot shown to the transfer center. It is replaced only in updateUploadingQueue on the
     * main thread and read under its own lock. items() returns this list object itself.
     */
    private val cachedQueue = ArrayList<TransferCenterServiceItemObservable>()

    /**
     * Single progress callback, run after every snapshot update; setOnProgressChangedCallback
     * replaces it.
     */
    private var progressCallback: Runnable? = null
    /**
     * File the upload thread is sending right now, or null between files; cancel compares against
     * it to abort the running operation.
     */
    private var currentInstantUploadFile: InstantUploadFile? = null

    /**
     * Failing to get SHA-1 turns into IllegalStateException, so the manager cannot be built
     * without a working digest.
     */
    init {
        messageDigest = try {
            MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalStateException(
                "Can't initialize MessageDigest with SHA-1 algorithm",
                e
            )
        }
    }

    /**
     * Kept as one instance so scheduleAnalyze can remove a pending post before adding a new one.
     */
    private val analyzeAndSynchronize = Runnable {
        ShareBoxLogger.d(LOG_CALLER, "analyzeAndSynchronize called")
        launchFullAnalyze()
    }

    /**
     * A null listener is ignored.
     */
    fun addListener(listener: Listener?) {
        listener?.let {
            listeners.add(it)
        }
    }

    /**
     * Hands cancellation of the whole transfer to InstantUploadService instead of touching the
     * queue directly.
     */
    override fun cancel() {
        InstantUploadService.cancelAll(context)
    }

    /**
     * Runs on the executor, so it takes effect after any analyze already submitted. It drops
     * queued files and interrupts the upload thread, which also notifies onStop.
     */
    fun cancelAll() {
        executor.execute {
            instantUploadFilesQueue.clear()
            stopUploadThreadIfRunning()
        }
    }

    /**
     * Sets the abort flag at once so running steps stop at their next check; the rest is queued
     * behind current executor work. When called from fullAnalyze, which is itself on the executor,
     * that cleanup runs only after fullAnalyze returns. The cleanup interrupts and joins the
     * upload thread, lowers the flag, erases the migration preference, deletes every instant
     * upload record and the pending fingerprint file, so the next analyze rebuilds records from
     * scratch.
     */
    fun cleanAndShutdown() {
        isAborted.set(true)
        executor.execute {
            uploaderThread?.interrupt()

            try {
                uploaderThread?.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            isAborted.set(false)
            uploaderThread = null

            //Reset flag of migration
            context.getSharedPreferences(INSTANT_UPLOAD_PREFERENCES, Context.MODE_PRIVATE).edit()
                .clear().apply()
            databaseService.clearInstantUploadFiles()
            val fingerPrintFile = File(context.filesDir, MIGRATION_FILENAME)
            if (fingerPrintFile.exists()) {
                fingerPrintFile.delete()
            }
        }

        // Listeners hear onStop on the calling thread right away, before the queued cleanup has
        // run.
        for (listener in listeners) {
            listener.onStop()
        }
    }

    /**
     * Runs on the caller's thread and makes a synchronous server call, letting the operation
     * exceptions from loadServerFingerprints escape. It returns true at the first failed record
     * not on the server and not too big, or at the first media file that exists, fits the size
     * limit, has an unknown path and a SHA-1 found neither locally nor on the server. It does not
     * check Wi-Fi or battery.
     */
    @Throws(FailOperationException::class, FatalOperationException::class)
    fun hasPendingUploads(): Boolean {
        ShareBoxLogger.i(LOG_CALLER, "Start camera analyze for pending uploads")

        val serverSha1s = loadServerFingerprints()

        val localFiles = databaseService.instantUploadFiles
        val localPaths = HashSet<String>()
        val localSha1s = HashSet<String>()
        for (uploadFile in localFiles) {
            localPaths.add(uploadFile.path)
            localSha1s.add(uploadFile.sha1)
        }

        // Failed uploads not yet on server are pending
        val uploadsFailed = databaseService.getInstantUploadFilesByStatus(
            InstantUploadFile.Status.UPLOAD_FAILED
        )
        ShareBoxLogger.d(LOG_CALLER, "${uploadsFailed.size} failed uploads loaded from DB")
        if (uploadsFailed.isNotEmpty()) {
            for (uploadFailed in uploadsFailed) {
                //Sha1 already on server, we skip it
                if (serverSha1s.contains(uploadFailed.sha1) || isFileTooBig(File(uploadFailed.path))) {
                    continue
                } else {
                    return true
                }
            }
        }

        // Without read permission the media scan is skipped and the answer is false, even when new
        // files exist.
        if (!isReadExtStoragePermissionGranted(context)) {
            ShareBoxLogger.e(this, "read external storage not granted, aborted")
            return false
        } else {
            // Checks go from cheap to costly: existence, size and a path lookup come before
            // fileSha1 reads the whole file. Hashing stops at the first new file, so with 500
            // known files and one new one found first, only that one is hashed.
            for (file in localMediaFiles) {
                if (!file.file.exists()) continue
                if (isFileTooBig(file.file)) continue
                if (localPaths.contains(file.file.absolutePath)) continue
                val sha1 = fileSha1(file.file)
                if (localSha1s.contains(sha1)) continue
                if (serverSha1s.contains(sha1)) continue

                ShareBoxLogger.i(LOG_CALLER, "Local files are ready to be uploaded")
                return true
            }
        }

        ShareBoxLogger.i(LOG_CALLER, "Nothing to upload")
        return false
    }

    /**
     * Returns whatever the last main-thread update put in the snapshot.
     */
    override fun items(): List<TransferCenterServiceItemObservable> {
        synchronized(cachedQueue) {
            return cachedQueue
        }
    }

    /**
     * Does nothing for a user who is not authenticated; otherwise the pass is queued so analyses
     * never run concurrently.
     */
    fun launchFullAnalyze() {
        if (!CheckUserAuthenticatedUseCase(shareBoxApplication).invoke()) return

        executor.execute { this.fullAnalyze() }
    }

    /**
     * Counts the snapshot entries, that is, the file being sent plus those still queued.
     */
    override fun progress(): Int {
        synchronized(cachedQueue) {
            return cachedQueue.size
        }
    }

    /**
     * A queue of items, like the background upload: [progress] counts what is left and there is
     * no total.
     */
    override fun total(): Int = -1

    override fun starting(): Boolean = false

    override fun isItemsObservable(): Boolean = true

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Debounces analyses: each call drops the pending post and posts again 10000 ms later. For
     * example, calls at 0 s, 3 s and 8 s lead to one analyze near 18 s. Calls made during shutdown
     * are ignored.
     */
    fun scheduleAnalyze() {
        if (isAborted()) {
            return
        }

        handler.removeCallbacks(analyzeAndSynchronize)
        handler.postDelayed(analyzeAndSynchronize, 10000L)
    }

    /**
     * Null removes the callback.
     */
    override fun setOnProgressChangedCallback(callback: Runnable?) {
        progressCallback = callback
    }

    /**
     * A null item is ignored; others are handed to InstantUploadService.
     */
    override fun cancel(item: TransferCenterServiceItemObservable?) {
        if (item != null) {
            InstantUploadService.cancelItem(context, item)
        }
    }

    /**
     * If the file is the one being sent, every synchronous operation keyed by its SHA-1 is
     * cancelled. Equality here relies on InstantUploadFile's equals.
     */
    fun cancel(instantUploadFile: InstantUploadFile) {
        synchronized(currentUploadMonitor) {
            if (instantUploadFile == currentInstantUploadFile) {
                // The file to cancel is the one being uploaded: cancel the upload operation
                for (operation in operationService.getSynchronousOperations(instantUploadFile.sha1)) {
                    operationService.cancelOperation(operation)
                }
            }
        }

        // The snapshot is republished only when the file was actually waiting in the queue.
        if (instantUploadFilesQueue.remove(instantUploadFile)) {
            notifyUploadingQueueChanges()
        }

        // An empty queue after removal stops the upload thread, which notifies onStop. This also
        // happens when the cancelled file was the last one being sent.
        if (instantUploadFilesQueue.isEmpty()) {
            stopUploadThreadIfRunning()
        }
    }

    /**
     * Adds only while a live, uninterrupted upload thread exists. Otherwise the file stays in the
     * database as TO_UPLOAD and prepareAndStartUploadThread loads it from there.
     */
    private fun addFileToQueue(instantUploadFile: InstantUploadFile) {
        if (isAborted()) {
            return
        }

        if (uploaderThread == null || !uploaderThread!!.isAlive || uploaderThread!!.isInterrupted) {
            return
        }

        // A zero or negative length is reported through the logger but the file is still queued.
        if (instantUploadFile.length <= 0) {
            ShareBoxLogger.e(
                this@InstantUploadManager,
                "addFileToQueue Exception:",
                RuntimeException("Adding file to queue with length 0; file: $instantUploadFile")
            )
        }
        instantUploadFilesQueue.add(instantUploadFile)
    }

    /**
     * Hashes the file and skips it when the same content is already recorded locally, for instance
     * a copy under a new path. Content the server has is recorded as UPLOADED, so later passes
     * skip it by path without rehashing. New content gets a thumbnail, is stored as TO_UPLOAD and
     * is queued. The abort checks come before each database write, so no record is added once
     * shutdown has begun.
     */
    private fun addMediaFileToUploadIfNew(
        localMediaFile: LocalMediaFile,
        localSha1s: HashSet<String>,
        serverSha1s: HashSet<String>
    ) {
        val sha1 = fileSha1(localMediaFile.file)

        // If sha1 already in local database, we skip it
        if (localSha1s.contains(sha1)) return

        // File is not at server => we compute a thumbnail and add it to database in TO_UPLOAD state
        val instantUploadFile = toInstantUploadFile(localMediaFile, sha1)
        if (serverSha1s.contains(sha1)) {
            if (isAborted()) {
                return
            }

            instantUploadFile.status = InstantUploadFile.Status.UPLOADED
            databaseService.createOrUpdateInstantUploadFile(instantUploadFile)
            ShareBoxLogger.d(LOG_CALLER, "File ${localMediaFile.file.name} already on server")
        } else {
            instantUploadFile.status = InstantUploadFile.Status.TO_UPLOAD

            val thumbnailPath =
                getThumbnailPath(
                    localMediaFile,
                    instantUploadFile
                )
            if (thumbnailPath != null) {
                instantUploadFile.thumbnailPath = thumbnailPath
            }

            if (isAborted()) {
                return
            }
            val createdInstantUploadFile = databaseService.createOrUpdateInstantUploadFile(
                instantUploadFile
            )
            // A null return means the save failed. The file is neither recorded nor queued, so the
            // next analyze finds its path unknown and tries again.
            if (createdInstantUploadFile == null) {
                ShareBoxLogger.w(
                    LOG_CALLER,
                    "Failed to save instant upload file in DB. Skip it."
                )
                return
            }
            addFileToQueue(createdInstantUploadFile)

            ShareBoxLogger.d(LOG_CALLER, "File ${localMediaFile.file.name} added to uploads queue")
        }
    }

    /**
     * For each failed record: a missing file deletes the record; content on the server becomes
     * UPLOADED; an oversized file stays UPLOAD_FAILED; anything else goes back to TO_UPLOAD and
     * into the queue if a thread is running. Every surviving record is saved with its new status.
     */
    private fun checkFailedUploadsAgainstServerFingerprints(
        failedUploads: List<InstantUploadFile>,
        serverSha1s: HashSet<String>
    ) {
        for (failedUpload in failedUploads) {
            val file = File(failedUpload.path)

            if (!file.exists()) {
                databaseService.deleteInstantUploadFile(failedUpload)
                continue
            }

            //Sha1 already on server, mark as UPLOADED
            val skipUpload = serverSha1s.contains(failedUpload.sha1)
            val isFileTooBig = isFileTooBig(file)
            if (skipUpload) {
                failedUpload.status = InstantUploadFile.Status.UPLOADED
                ShareBoxLogger.d(LOG_CALLER, "File ${file.name} already on server")
            } else if (isFileTooBig) {
                failedUpload.status = InstantUploadFile.Status.UPLOAD_FAILED
                ShareBoxLogger.d(LOG_CALLER, "File ${file.name} is too large for upload.")
            } else {
                failedUpload.status = InstantUploadFile.Status.TO_UPLOAD
                addFileToQueue(failedUpload)
                ShareBoxLogger.d(LOG_CALLER, "File ${file.name} added to upload queue")
            }
            databaseService.createOrUpdateInstantUploadFile(failedUpload)
        }
    }

    /**
     * Migrates the instant upload records to the fingerprints system when needed,
     * then sends the fingerprints left pending by a previous migration.
     * A flag in preferences marks a started migration so that it is retried if not finished.
     *
     * @return true if nothing is left to migrate or to send
     */
    private fun checkForMigration(): Boolean {
        val prefs = context.getSharedPreferences(
            INSTANT_UPLOAD_PREFERENCES,
            Context.MODE_PRIVATE
        )
        // A set flag means a previous run stopped mid-migration, so the migration is redone
        // whatever the database now says.
        if (prefs.getBoolean(PREF_MIGRATION_STARTED_FLAG, false)) {
            ShareBoxLogger.w(
                this,
                "A migration was started but not finished. Retry before proceeding."
            )
            return migrateInstantUploadToFingerprintsSystem()
        } else {
            if (databaseService.hasNonMigratedInstantUpload()) {
                ShareBoxLogger.w(this, "A migration is needed. Migrate before proceeding.")
                return migrateInstantUploadToFingerprintsSystem()
            }
        }

        // With no migration needed, the result depends on sending any fingerprints a previous
        // migration left on disk.
        return checkForPendingFingerprintsToSend()
    }

    /**
     * Returns true when no pending file exists. When offline it returns false and keeps the file.
     * Otherwise it parses the file as a JSON list of fingerprints and sends it, deleting the file
     * only after the send succeeds. Parse, read or send errors return false and keep the file for
     * the next try.
     */
    private fun checkForPendingFingerprintsToSend(): Boolean {
        val fingerprintsToSend = File(context.filesDir, MIGRATION_FILENAME)
        if (!fingerprintsToSend.exists()) return true

        ShareBoxLogger.i(
            this,
            "Pending fingerprints to send to server after migration detected. Send it."
        )

        if (!isOnline(context)) {
            ShareBoxLogger.w(this, "No internet connection. Abort migrated fingerprints sending.")
            return false
        }

        // Read migrated fingerprints from disk
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(fingerprintsToSend)
            val transformer = shareBoxApplication.jsonTransformer
            val fingerprintsToUpload =
                transformer.transform(fis, object : TypeReference<List<ItemFingerprint>>() {})

            operationService.sendInstantUploadFingerprints(fingerprintsToUpload)
            fingerprintsToSend.delete()

            return true
        } catch (e: IOException) {
            ShareBoxLogger.e(this, "Error while processing migrated fingerprints from disk", e)
            return false
        } catch (e: JsonTransformerException) {
            ShareBoxLogger.e(this, "Error while processing migrated fingerprints from disk", e)
            return false
        } catch (e: OperationException) {
            ShareBoxLogger.e(this, "Error while sending migrated fingerprints to server", e)
            return false
        } finally {
            IOUtils.closeQuietly(fis)
        }
    }

    /**
     * Missing files and paths already in the database are skipped before any hashing. An
     * IOException while hashing one file is logged, so the scan continues with the next file.
     */
    private fun checkMediaFileValidityAndAddToUploadIfNew(
        localMediaFile: LocalMediaFile,
        localPaths: HashSet<String>,
        localSha1s: HashSet<String>,
        serverSha1s: HashSet<String>
    ) {
        // Skip files that no longer exist
        if (!localMediaFile.file.exists()) {
            return
        }
        // Local path already in local database, we skip it
        if (localPaths.contains(localMediaFile.file.absolutePath)) {
            return
        }

        try {
            addMediaFileToUploadIfNew(localMediaFile, localSha1s, serverSha1s)
        } catch (e: IOException) {
            ShareBoxLogger.e(LOG_CALLER, "Error while processing camera file ${localMediaFile.file.name}", e)
        }
    }

    /**
     * Synchronized because the digest and the read buffer are shared. Both resets clear state left
     * by an earlier hash that threw. The file is read in chunks of up to 8192 bytes until read
     * returns no more data. The 20-byte SHA-1 is Base64-encoded without line breaks, giving 28
     * characters. A file that cannot be opened throws an IOException to the caller.
     */
    @Synchronized
    private fun fileSha1(file: File?): String {
        var fileInputStream: FileInputStream? = null
        try {
            messageDigest?.reset()
            fileInputStream = FileInputStream(file)
            var numRead: Int
            while (true) {
                numRead = fileInputStream.read(digestBytes)
                if (numRead <= 0) break
                messageDigest?.update(digestBytes, 0, numRead)
            }
            val sha1Bytes = messageDigest?.digest()
            messageDigest?.reset()

            return Base64.encodeToString(sha1Bytes, Base64.NO_WRAP)
        } finally {
            IOUtils.closeQuietly(fileInputStream)
        }
    }

    /**
     * Asks MediaStore for rows whose DATA path contains a /DCIM/ or /Pictures/ directory. For
     * example, "/storage/emulated/0/DCIM/Camera/a.jpg" matches "%/DCIM/%". A null cursor is logged
     * to the logger and Crashlytics and yields an empty list. getColumnIndexOrThrow throws if a
     * column is absent.
     */
    private fun findAllLocalMediaFiles(uri: Uri): MutableList<LocalMediaFile> {
        val localMediaFileList: MutableList<LocalMediaFile> = ArrayList()
        val cursor = context.contentResolver.query(uri,
                null,
                MediaStore.MediaColumns.DATA + " like ? or " +
                        MediaStore.MediaColumns.DATA + " like ?",
                arrayOf("%/" + Environment.DIRECTORY_DCIM + "/%",
                            "%/" + Environment.DIRECTORY_PICTURES + "/%"
                ),
                null)
        if (cursor == null) {
            val msg = "findAllLocalMediaFiles: query on ${uri.path} return null cursor!"
            ShareBoxLogger.e(LOG_CALLER, msg)
            FirebaseCrashlytics.getInstance().log(msg)
        } else {
            // use closes the cursor even when reading a row throws.
            cursor.use { cursor ->
                val iDATA = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                val iMIME_TYPE = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val iDATE_ADDED = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                val iSIZE = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val iID = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)

                while (cursor.moveToNext()) {
                    val data = cursor.getString(iDATA)
                    val mimeType = cursor.getString(iMIME_TYPE)
                    // DATE_ADDED is in seconds since the epoch; toInstantUploadFile converts it to
                    // milliseconds.
                    val dateAdded = cursor.getLong(iDATE_ADDED)
                    val length = cursor.getLong(iSIZE)
                    val id = cursor.getLong(iID)

                    //skip null mimetype to avoid NPE
                    if (mimeType == null) {
                        continue
                    }
                    val file = LocalMediaFile(
                        id = id,
                        file = File(data),
                        type = mimeType,
                        date = dateAdded,
                        size = length
                    )
                    localMediaFileList.add(file)
                }
            }
        }

        return localMediaFileList
    }

    /**
     * Runs on the executor. The order is fixed: eligibility, migration, server fingerprints,
     * database records, failed-upload retry, then the media scan. Ineligibility, a failed
     * migration, a failed fingerprint load or missing permission all end in cleanAndShutdown,
     * which also deletes the stored records. The abort flag is polled between phases and before
     * each file.
     */
    private fun fullAnalyze() {
        if (!isEligible()) {
            ShareBoxLogger.i(LOG_CALLER, "Instant upload is not eligible to be started now")
            cleanAndShutdown()
            return
        }

        if (isAborted()) {
            return
        }

        ShareBoxLogger.i(LOG_CALLER, "Start camera analyze")
        if (!checkForMigration()) {
            ShareBoxLogger.e(LOG_CALLER, "Instant upload migration failed to complete. Abort analyze")
            cleanAndShutdown()
            return
        }

        val serverSha1s = try {
            loadServerFingerprints()
        } catch (e: OperationException) {
            ShareBoxLogger.e(LOG_CALLER, "Error while loading server camera fingerprints 1. Abort", e)
            cleanAndShutdown()
            return
        }

        val localFiles = databaseService.instantUploadFiles
        val localPaths = HashSet<String>()
        val localSha1s = HashSet<String>()
        for (uploadFile in localFiles) {
            localPaths.add(uploadFile.path)
            localSha1s.add(uploadFile.sha1)
        }

        if (isAborted()) {
            return
        }

        // Retry uploads failed previously
        val uploadsFailed = databaseService.getInstantUploadFilesByStatus(
            InstantUploadFile.Status.UPLOAD_FAILED
        )
        ShareBoxLogger.d(LOG_CALLER,  "${uploadsFailed.size} failed uploads loaded from DB")
        if (uploadsFailed.isNotEmpty()) {
            checkFailedUploadsAgainstServerFingerprints(uploadsFailed, serverSha1s)
        }

        if (!isReadExtStoragePermissionGranted(context)) {
            ShareBoxLogger.e(LOG_CALLER, "Error while loading local media files. Permission required. Abort")
            for (listener in listeners) {
                listener.onRequireStoragePermission()
            }
            cleanAndShutdown()
        } else {
            // Oversized files are dropped before hashing, so they are never recorded.
            val localMediaFiles = localMediaFiles.filter {
                !isFileTooBig(it.file)
            }
            if (isAborted()) return

            for (file in localMediaFiles) {
                if (isAborted()) return

                checkMediaFileValidityAndAddToUploadIfNew(
                    file,
                    localPaths,
                    localSha1s,
                    serverSha1s
                )
            }

            // Publishes the queue once after the whole scan rather than per file.
            notifyUploadingQueueChanges()

            // If a thread is already running, new files were queued directly by addFileToQueue;
            // otherwise the queue is rebuilt from the database before a thread starts.
            if (uploaderThread == null) {
                prepareAndStartUploadThread()
            }
        }
    }

    private val beanService: ModelBeanService
        get() {
            return shareBoxApplication.modelBeanService
        }

    private fun getConfigDependantService(): ConfigDependantService {
        return shareBoxApplication.configDependantService
    }

    private val databaseService: ModelDatabaseService
        get() {
            return shareBoxApplication.modelDatabaseService
        }

    /**
     * Runs both MediaStore queries on every read, images first and videos appended after them;
     * nothing is cached between reads.
     */
    private val localMediaFiles: List<LocalMediaFile>
        get() {
            val image = findAllLocalMediaFiles(MediaStoreUtils.getImageExtContentUri())
            image.addAll(findAllLocalMediaFiles(MediaStoreUtils.getVideoExtContentUri()))

            return image
        }

    private val operationService: OperationService
        get() {
            return shareBoxApplication.operationService
        }

    private val pathService: PathService
        get() {
            return shareBoxApplication.pathService
        }

    /**
     * Every service getter goes through this cast of the application context, which throws
     * ClassCastException if the application is of another class.
     */
    private val shareBoxApplication: ShareBoxApplication
        get() {
            return context.applicationContext as ShareBoxApplication
        }

    /**
     * Names the temp file from the hex form of the SHA-1 string, so the same content maps to the
     * same thumbnail file. A blank MIME type or a video MIME type yields null. Images get a
     * thumbnail at size 120. The path is returned only when the generator reports success and the
     * file exists.
     */
    private fun getThumbnailPath(
        localMediaFile: LocalMediaFile,
        instantUploadFile: InstantUploadFile
    ): String? {
        var thumbFile: String? = null
        if (localMediaFile.type.isBlank()) return null

        val fileId = "camera_" + SecureUtils.toHex(instantUploadFile.sha1.toByteArray())
        val img = pathService.getPrivateTempFile(fileId)

        val isImage = localMediaFile.type.startsWith("image")
        val isVideo = localMediaFile.type.startsWith("video")
        // No thumbnail is generated for videos
        if (!isImage && isVideo) return null

        val imgCreated =
            if (isImage)  BitmapUtils.generateImageThumbnail(localMediaFile.file, img, 120)
                else BitmapUtils.generateVideoThumbnail(localMediaFile.file, img, 120)
        if (imgCreated && img.exists()) {
            thumbFile = img.absolutePath
        }
        return thumbFile
    }

    /**
     * Builds the list the transfer center shows: the current file first, if any, then the queued
     * files in queue order. The current file is read under its monitor; the queue is copied by
     * iterating it.
     */
    private val uploadingFiles: List<InstantUploadFile>
        get() {
            val currentFile: InstantUploadFile?
            synchronized(currentUploadMonitor) {
                currentFile = currentInstantUploadFile
            }

            val files = ArrayList<InstantUploadFile>()
            if (currentFile != null) {
                files.add(currentFile)
            }
            files.addAll(instantUploadFilesQueue)

            return files
        }

    /**
     * Logs every time it reports an abort, then reads the flag again for the result.
     */
    private fun isAborted(): Boolean {
        if (isAborted.get()) {
            ShareBoxLogger.d(this, "isAborted > true")
        }

        return isAborted.get()
    }

    /**
     * Wi-Fi is required only when the user preference asks for it. A battery reading below 0.2f
     * blocks the start regardless of network.
     */
    private fun isEligible(): Boolean {
        //Check wifi
        val needWifi = shareBoxApplication.preferencesService.instantUploadWifi()
        if (needWifi && !isConnectedToWifi(context)) {
            ShareBoxLogger.i(LOG_CALLER, "Instant upload needs wifi to start")
            return false
        }

        //Check power percentage
        val batteryPercentage = getBatteryPercentage(context)
        if (batteryPercentage < 0.2f) {
            ShareBoxLogger.i(LOG_CALLER, "Battery too low to start")
            return false
        }

        return true
    }

    /**
     * A file that no longer exists has its record deleted and is reported as not too big, so the
     * filter in prepareAndStartUploadThread keeps it and checkAndUploadFile drops it later.
     */
    private fun isFileTooBig(instantUploadFile: InstantUploadFile): Boolean {
        val cameraFile = File(instantUploadFile.path)

        if (!cameraFile.exists()) {
            databaseService.deleteInstantUploadFile(instantUploadFile)
            return false
        }

        return isFileTooBig(cameraFile)
    }

    /**
     * checkFileSize returning false means the file exceeds the configured limit; only that case is
     * logged.
     */
    private fun isFileTooBig(file: File): Boolean {
        val isFileTooBig = !getConfigDependantService().checkFileSize(file)
        if (isFileTooBig) ShareBoxLogger.d(
            this,
            "File ${file.path}, size too big (${file.length()} bytes)"
        )
        return isFileTooBig
    }

    /**
     * Keeps files with a positive length; zero or negative lengths are reported through the logger
     * and filtered out of the queue.
     */
    private fun isNotEmptyFile(instantUploadFile: InstantUploadFile): Boolean {
        val isEmptyFile = instantUploadFile.length <= 0
        if (isEmptyFile) {
            ShareBoxLogger.e(
                this@InstantUploadManager,
                "prepareAndStartUploadThread Exception:",
                RuntimeException("Preparing upload for file with length 0; file: $instantUploadFile")
            )
        }
        return !isEmptyFile
    }

    /**
     * Makes a blocking server call and collects the fingerprints' SHA-1 strings into a set, so
     * duplicates from the server collapse into one entry.
     */
    @Throws(FailOperationException::class, FatalOperationException::class)
    private fun loadServerFingerprints(): HashSet<String> {
        val serverFingerprints = operationService.cameraUploadItemFingerprintsSynchronous

        ShareBoxLogger.d(LOG_CALLER, "${serverFingerprints.size} fingerprints loaded from server")
        val serverSha1s = HashSet<String>()
        for (fingerprint in serverFingerprints) {
            serverSha1s.add(fingerprint.sha1)
        }

        return serverSha1s
    }

    /**
     * Sets the started flag before anything else, so any early return or crash leaves it set and
     * checkForMigration retries. It needs the network and the server fingerprints. For each
     * record, a repeated path deletes the later record. A known SHA-1 not on the server becomes a
     * fingerprint to send. A record without SHA-1 is hashed, marked UPLOADED with that SHA-1, and
     * its fingerprint is sent unless the server already has it. A hashing IOException deletes the
     * record.
     */
    private fun migrateInstantUploadToFingerprintsSystem(): Boolean {
        val prefs =
            context.getSharedPreferences(INSTANT_UPLOAD_PREFERENCES, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(PREF_MIGRATION_STARTED_FLAG, true).apply()

        if (!isOnline(context)) {
            ShareBoxLogger.w(this, "No internet connectivity. Abort migration and don't proceed.")
            return false
        }

        val serverFingerprints: HashSet<String>
        try {
            serverFingerprints = loadServerFingerprints()
        } catch (e: OperationException) {
            ShareBoxLogger.e(
                this, "Fail to load item fingerprints from server. Abort migration and don't proceed.", e
            )
            return false
        }

        val localFiles = databaseService.instantUploadFiles
        val localPaths = HashSet<String>()

        val clientPrints = ArrayList<ItemFingerprint>(localFiles.size)
        for (uploadFile in localFiles) {
            if (!localPaths.add(uploadFile.path)) {
                databaseService.deleteInstantUploadFile(uploadFile)
                continue
            }

            val sha1 = uploadFile.sha1
            if (!sha1.isNullOrEmpty()) {
                if (serverFingerprints.contains(sha1)) {
                    continue
                }

                val fingerprint = ItemFingerprint()
                fingerprint.sha1 = sha1
                clientPrints.add(fingerprint)
            } else {
                val localFile = File(uploadFile.path)
                if (!localFile.exists()) {
                    databaseService.deleteInstantUploadFile(uploadFile)
                }

                try {
                    val localFileSha1 = fileSha1(localFile)
                    if (serverFingerprints.contains(localFileSha1)) {
                        continue
                    }

                    val fingerprint = ItemFingerprint()
                    fingerprint.sha1 = localFileSha1
                    clientPrints.add(fingerprint)

                    uploadFile.sha1 = localFileSha1
                    uploadFile.status = InstantUploadFile.Status.UPLOADED
                    databaseService.createOrUpdateInstantUploadFile(uploadFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                    databaseService.deleteInstantUploadFile(uploadFile)
                }
            }
        }

        // If sending fails, the fingerprints are written as JSON to the migration file and the
        // result is false. The flag is still cleared, so the next check only resends that file
        // instead of migrating again. If the file cannot be written, the method returns false with
        // the flag still set, forcing a full retry.
        var migrationComplete = true
        if (clientPrints.isNotEmpty()) {
            try {
                operationService.sendInstantUploadFingerprints(clientPrints)
            } catch (e: OperationException) {
                ShareBoxLogger.e(
                    this,
                    "Error while sending migrated fingerprints to server. Save them for later retry. Don't proceed.",
                    e
                )
                try {
                    val json = shareBoxApplication.jsonTransformer.transform(clientPrints)
                    val baseDir = shareBoxApplication.filesDir
                    val fingerprintsToSend = File(baseDir, MIGRATION_FILENAME)
                    fingerprintsToSend.delete()
                    FileOutputStream(fingerprintsToSend).use {
                        ByteArrayInputStream(json.toByteArray()).copyTo(it)
                    }
                    migrationComplete = false
                } catch (e: JsonTransformerException) {
                    ShareBoxLogger.e(
                        this, "Fail to save migrated fingerprints on the disk. Abort migration. Don't proceed.", e
                    )
                    return false
                } catch (e: IOException) {
                    ShareBoxLogger.e(
                        this, "Fail to save migrated fingerprints on the disk. Abort migration. Don't proceed.", e
                    )
                    return false
                }
            }
        }

        context.getSharedPreferences(INSTANT_UPLOAD_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(PREF_MIGRATION_STARTED_FLAG, false).apply()
        return migrationComplete
    }

    private fun notifyProgress() {
        progressCallback?.run()
    }

    /**
     * The snapshot is taken on the calling thread and applied on the main thread, so the UI sees
     * the state as it was at this call.
     */
    private fun notifyUploadingQueueChanges() {
        val uploadingQueue = uploadingFiles
        handler.post { updateUploadingQueue(uploadingQueue) }
    }

    /**
     * Called from fullAnalyze on the executor; onStart fires on that thread before the queued
     * preparation runs. Preparation stops on abort, an incomplete migration or an already
     * registered thread. It then empties the queue and rebuilds it from the database. Failed
     * records that checkFailedUploadsAgainstServerFingerprints resets to TO_UPLOAD are not queued
     * there, since no thread is running yet, but the TO_UPLOAD query that follows picks them up.
     */
    private fun prepareAndStartUploadThread() {
        for (listener in listeners) {
            listener.onStart()
        }

        // Get instant upload files from database and filter them based on status
        executor.execute {
            if (isAborted()) {
                return@execute
            }

            ShareBoxLogger.d(LOG_CALLER, "Prepare upload queue for upload thread")

            if (!checkForMigration()) {
                ShareBoxLogger.e(
                    LOG_CALLER,
                    "Instant upload migration failed to complete. Abort upload thread start"
                )
                return@execute
            }

            if (uploaderThread != null) {
                ShareBoxLogger.d(LOG_CALLER, "Upload thread already running. Abort.")
                return@execute
            }
            instantUploadFilesQueue.clear()

            // Retry uploads failed previously
            val uploadsFailed = databaseService.getInstantUploadFilesByStatus(
                InstantUploadFile.Status.UPLOAD_FAILED
            )
            ShareBoxLogger.d(LOG_CALLER, "${uploadsFailed.size} failed uploads loaded from DB")
            if (uploadsFailed.isNotEmpty()) {
                val serverSha1s = try {
                    loadServerFingerprints()
                } catch (e: OperationException) {
                    ShareBoxLogger.e(
                        LOG_CALLER, "Error while loading server camera fingerprints 2. Abort", e
                    )
                    cleanAndShutdown()
                    return@execute
                }
                checkFailedUploadsAgainstServerFingerprints(uploadsFailed, serverSha1s)
            }

            // Get new uploads from database and add them to the queue
            val cameraUploadItems = databaseService.getInstantUploadFilesByStatus(
                InstantUploadFile.Status.TO_UPLOAD
            ).filterNotNull()
                .filter {
                    !isFileTooBig(it)
                }.filter {
                    isNotEmptyFile(it)
                }

            instantUploadFilesQueue.addAll(cameraUploadItems)
            ShareBoxLogger.d(LOG_CALLER, "${cameraUploadItems.size} file to upload added to queue")

            // With nothing to send, listeners get onStop to balance the earlier onStart.
            if (cameraUploadItems.isEmpty()) {
                for (listener in listeners) {
                    listener.onStop()
                }
            } else {
                startUploadThread()
            }
        }
    }

    /**
     * Starts a new thread only when none is registered or the registered one has ended.
     */
    private fun startUploadThread() {
        if (uploaderThread == null || !uploaderThread!!.isAlive) {
            uploaderThread = Thread(UploadRunnable())
            uploaderThread!!.start()
        }
    }

    /**
     * Interrupting ends the loop at its next check or wakes it from take(). onStop fires only when
     * a thread was registered, so repeated calls notify once. The upload thread may call this on
     * itself, which sets its own interrupt flag.
     */
    private fun stopUploadThreadIfRunning() {
        val thread = uploaderThread
        if (thread != null) {
            thread.interrupt()
            uploaderThread = null

            for (listener in listeners) {
                listener.onStop()
            }
        }
    }

    /**
     * File length is read from disk now, not from the MediaStore size. DATE_ADDED seconds are
     * multiplied by 1000 for Date, so 1700000000 becomes 1700000000000 ms.
     */
    private fun toInstantUploadFile(
        localMediaFile: LocalMediaFile,
        mediaSha1: String?
    ): InstantUploadFile {
        val instantUploadFile = InstantUploadFile()

        instantUploadFile.path = localMediaFile.file.absolutePath
        instantUploadFile.length = localMediaFile.file.length()
        instantUploadFile.date = Date(localMediaFile.date * 1000L)
        instantUploadFile.sha1 = mediaSha1
        instantUploadFile.mFile = localMediaFile.file
        instantUploadFile.localId = localMediaFile.id

        return instantUploadFile
    }

    /**
     * Runs on the main thread. The snapshot is swapped under its lock and the progress callback
     * runs outside it.
     */
    private fun updateUploadingQueue(uploadingQueue: List<InstantUploadFile>) {
        synchronized(cachedQueue) {
            cachedQueue.clear()
            cachedQueue.addAll(uploadingQueue)
        }
        notifyProgress()
    }

    /**
     * done counts files whose uploadFile call returned without throwing since the last finish
     * notice.
     */
    private inner class UploadRunnable : Runnable {
        var done = 0

        /**
         * A missing file has its record deleted and is skipped. Losing authentication stops the
         * thread, which interrupts this very thread and ends the loop. An OperationException marks
         * the file UPLOAD_FAILED and may stop the thread when it is fatal. Any other exception
         * only marks the file failed, and the loop continues. The current file is cleared whatever
         * happens.
         */
        private fun checkAndUploadFile(instantUploadFile: InstantUploadFile) {
            // Drop the database record if the file no longer exists
            if (!checkThatFileExistOrRemoveIt(instantUploadFile)) {
                ShareBoxLogger.e(
                    LOG_CALLER,
                    "instant upload file $instantUploadFile does not exist"
                )
                return
            }

            if (!CheckUserAuthenticatedUseCase(shareBoxApplication).invoke()) {
                ShareBoxLogger.e(
                    LOG_CALLER,
                    "instant upload file $instantUploadFile while not authenticated"
                )
                stopUploadThreadIfRunning()
                return
            }

            currentInstantUploadFile = instantUploadFile
            instantUploadFile.status = InstantUploadFile.Status.UPLOADING

            try {
                uploadFile(instantUploadFile)
                ++done
            } catch (e: OperationException) {
                ShareBoxLogger.e(
                    LOG_CALLER,
                    "error while uploading ${instantUploadFile.path}",
                    e
                )
                instantUploadFile.status = InstantUploadFile.Status.UPLOAD_FAILED
                databaseService.createOrUpdateInstantUploadFile(instantUploadFile)

                handleExceptionUploadingFile(e)
            } catch (e: Exception) {
                ShareBoxLogger.e(
                    LOG_CALLER,
                    "error while uploading ${instantUploadFile.path}",
                    e
                )
                instantUploadFile.status = InstantUploadFile.Status.UPLOAD_FAILED
                databaseService.createOrUpdateInstantUploadFile(instantUploadFile)
            } finally {
                currentInstantUploadFile = null
            }
        }

        private fun checkThatFileExistOrRemoveIt(instantUploadFile: InstantUploadFile): Boolean {
            val file = File(instantUploadFile.path)

            return if (!file.exists()) {
                databaseService.deleteInstantUploadFile(instantUploadFile)
                false
            } else {
                true
            }
        }

        /**
         * Only a fatal error of type TOKEN_INVALID or FORBIDDEN stops the thread; other failures
         * let the next file be tried.
         */
        private fun handleExceptionUploadingFile(exception: OperationException) {
            if (exception !is FatalOperationException) return

            val errorType = exception.getErrorType()
            if (errorType == FatalErrorType.TOKEN_INVALID || errorType == FatalErrorType.FORBIDDEN) {
                ShareBoxLogger.e(LOG_CALLER, "Stop upload thread ($errorType)")
                stopUploadThreadIfRunning()
            }
        }

        private fun hasFilesToSend(): Boolean {
            return !instantUploadFilesQueue.isEmpty()
        }

        /**
         * The loop goes on only while this thread is not interrupted and no shutdown is underway.
         */
        private fun isThreadRunning(): Boolean {
            return !Thread.currentThread().isInterrupted && !isAborted()
        }

        /**
         * Fires once the queue drains with at least one success. For example, with three files
         * where two succeed and the last fails, onFinish(2) is sent after the third. If every file
         * fails, done stays 0 and no onFinish is sent. Stopping the thread afterwards also sends
         * onStop.
         */
        private fun notifyFinishIfFilesSentWithSuccess() {
            if (instantUploadFilesQueue.isEmpty() && done > 0) {
                for (listener in listeners) {
                    listener.onFinish(done)
                }

                done = 0
                stopUploadThreadIfRunning()
            }
        }

        /**
         * The snapshot is published before each take, so it still lists the file about to be sent.
         * If the queue empties between the check and take(), take blocks until a file arrives or
         * the thread is interrupted.
         */
        @Throws(InterruptedException::class)
        private fun uploadAllFiles() {
            while (isThreadRunning() && hasFilesToSend()) {
                notifyUploadingQueueChanges()

                val instantUploadFile = instantUploadFilesQueue.take()
                checkAndUploadFile(instantUploadFile)
                notifyFinishIfFilesSentWithSuccess()
            }
        }

        /**
         * Saves the UPLOADING status first, so the database shows the file as in flight. Progress
         * is current over total, so 512 of 2048 bytes gives 0.25. A null result returns before the
         * steps below. On success, the item is created locally, the thumbnail file is deleted, and
         * the record is saved as UPLOADED with the server item id.
         */
        @Throws(FailOperationException::class, FatalOperationException::class)
        private fun uploadFile(instantUploadFile: InstantUploadFile) {
            databaseService.createOrUpdateInstantUploadFile(instantUploadFile)

            ShareBoxLogger.d(LOG_CALLER, "send instant upload file $instantUploadFile")

            val item = operationService.sendCameraFileSynchronous(
                instantUploadFile.sha1,
                instantUploadFile
            ) { total, current ->
                instantUploadFile.setProgress(current.toFloat() / total.toFloat())
            } ?: return

            ShareBoxLogger.d(LOG_CALLER, "instant upload file $instantUploadFile completed")
            beanService.createItem(item)

            if (instantUploadFile.thumbnailPath != null) {
                File(instantUploadFile.thumbnailPath).delete()
            }
            instantUploadFile.thumbnailPath = null
            instantUploadFile.status = InstantUploadFile.Status.UPLOADED
            instantUploadFile.itemId = item.id
            databaseService.createOrUpdateInstantUploadFile(instantUploadFile)
        }

        override fun run() {
            ShareBoxLogger.d(LOG_CALLER, "Upload thread started")

            // An interrupt while blocked in take() arrives here as InterruptedException and ends
            // the thread.
            try {
                uploadAllFiles()
            } catch (e: InterruptedException) {
                ShareBoxLogger.e(LOG_CALLER, "error while taking new instant upload file", e)
            } finally {
                // Whatever ended the loop, the queue is emptied, an empty list is published, and
                // the thread reference is released, unless a newer upload thread has taken over.
                done = 0
                val thread = uploaderThread
                if (thread == null || thread === Thread.currentThread()) {
                    instantUploadFilesQueue.clear()

                    notifyUploadingQueueChanges()
                }
                ShareBoxLogger.d(LOG_CALLER, "Upload thread terminated")

                // Only the thread still registered clears the reference and sends onStop; a thread
                // already replaced or stopped leaves both alone.
                if (thread === Thread.currentThread()) {
                    stopUploadThreadIfRunning()
                }
            }
        }
    }

    /**
     * Callbacks are made on the executor, the upload thread or the caller's thread, not
     * necessarily the main thread.
     */
    interface Listener {
        fun onFinish(total: Int)

        fun onRequireStoragePermission()

        fun onStart()

        fun onStop()
    }

    /**
     * One MediaStore row: its id, file, MIME type, DATE_ADDED in seconds and reported size.
     */
    private data class LocalMediaFile(
        val id: Long,
        val file: File,
        val type: String,
        val date: Long,
        private val size: Long
    )

    /**
     * Preference file and key for the migration-started flag, and the file name in filesDir that
     * holds fingerprints still to be sent.
     */
    companion object {
        private const val INSTANT_UPLOAD_PREFERENCES = "InstantUploadPreferences"
        private const val PREF_MIGRATION_STARTED_FLAG = "MigrationStarted"
        private const val MIGRATION_FILENAME = "instant_upload_migration"

        private val LOG_CALLER: String = InstantUploadManager::class.java.simpleName
    }

    /**
     * Read buffer reused by every fileSha1 call; that method being synchronized keeps two hashes
     * from sharing it at once.
     */
    private val digestBytes = ByteArray(8192)
}
