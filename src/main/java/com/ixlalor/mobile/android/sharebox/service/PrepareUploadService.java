package com.ixlalor.mobile.android.sharebox.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * This is the background service which prepares uploads for content coming from external
 * activities. For each uri:
 * <ul>
 * <li>If the uri points to an existing local file, the upload item is prepared from that file.</li>
 * <li>Otherwise the content is read through a {@link ParcelFileDescriptor}: images are first copied
 * into a private temporary file, other files are uploaded directly from the descriptor.</li>
 * </ul>
 */
public class PrepareUploadService extends IntentService {

    /**
     * Intent identifier for the URI list selected for upload. Content of the extra is read as an
     * ArrayList of Uri.
     */
    public static final String EXTRA_URIS = "EXTRA_URIS";

    /**
     * Intent identifier for the parent item id. Value will be interpreted as an integer.
     */
    public static final String EXTRA_PARENT_ITEM_ID = "EXTRA_PARENT_ITEM_ID";

    /**
     * Obtained once per service instance. It is used to attach the failing uri to reported
     * exceptions.
     */
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the
     * content-resolver queries and file copies below stay off the main thread.
     */
    public PrepareUploadService() {
        super("PrepareUploadService");
    }

    /**
     * Appends " (n)" before the last extension, counting from 1 until a free name is found.
     * "photo.jpg" taken gives "photo (1).jpg", or "photo (2).jpg" if that is taken too. "notes"
     * gives "notes (1)", "archive.tar.gz" gives "archive.tar (1).gz", and ".profile" gives "
     * (1).profile".
     */
    private String computeAvailableName(final String name, HashSet<String> existingNames) {
        if (!existingNames.contains(name)) {
            return name;
        } else {
            int lastIndexOfSeparator = name.lastIndexOf('.');
            String namePart;
            String extPart;
            if (lastIndexOfSeparator < 0) {
                namePart = name;
                extPart = null;
            } else {
                namePart = name.substring(0, lastIndexOfSeparator);
                extPart = name.substring(lastIndexOfSeparator);
            }

            // The candidate is not added to existingNames here; the caller registers the final
            // item name.
            int counter = 1;
            String candidate;

            do {
                candidate = namePart + " (" + counter + ")";

                if (extPart != null) {
                    candidate += extPart;
                }

                counter++;
            } while (existingNames.contains(candidate));

            return candidate;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix keeps
     * a sibling such as "<dataDir>2" from counting as inside.
     */
    private boolean isInApplicationDataDir(final File file) {
        try {
            final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            final String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as inside the data directory, so that uri
            // is skipped.
            return true;
        }
    }

    /**
     * Returns null when the provider gives no cursor, an empty cursor or no display name, or when
     * any exception occurs. On success name and mimeType are non-null.
     */
    private UploadDescriptor getUploadDescriptor(final Uri uri) {
        final UploadDescriptor uploadDescriptor = new UploadDescriptor();
        // Read local content
        try {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor == null) {
                    ShareBoxLogger.e(this, "No data from content resolver for uri " + uri + " (cursor is null)");
                    return null;
                } else if (!cursor.moveToFirst()) {
                    ShareBoxLogger.e(this, "No data from content resolver for uri " + uri);
                    cursor.close();
                    return null;
                }

                String item;
                // Only the first row is read. Columns are matched by name, so a column the
                // provider omits leaves its field at the default (null, or -1 for size).
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    item = cursor.getColumnName(i);

                    if (OpenableColumns.DISPLAY_NAME.equals(item)) {
                        uploadDescriptor.name = cursor.getString(i);
                    } else if ("mime_type".equals(item)) {
                        uploadDescriptor.mimeType = cursor.getString(i);
                    } else if (OpenableColumns.SIZE.equals(item) && !cursor.isNull(i)) {
                        uploadDescriptor.size = cursor.getLong(i);
                    }
                }

                if (uploadDescriptor.name == null) {
                    ShareBoxLogger.e(this, "No name information for uri " + uri);
                    cursor.close();
                    return null;
                }

                // Opened before the size fallback because getStatSize needs it. The descriptor
                // stays open and is returned inside the descriptor object; getStatSize gives -1
                // for non-regular files, so size can still be -1.
                uploadDescriptor.fileDescriptor = getContentResolver().openFileDescriptor(uri, "r");

                if (uploadDescriptor.size < 0) {
                    // no size column: fall back to the size reported by the descriptor
                    uploadDescriptor.size = uploadDescriptor.fileDescriptor.getStatSize();
                }

                // After this block mimeType is never null on success, which the startsWith call in
                // onHandleIntent relies on.
                if (uploadDescriptor.mimeType == null) {
                    uploadDescriptor.mimeType = FileUtils.getMimeType(uploadDescriptor.name);
                    if (uploadDescriptor.mimeType == null) {
                        uploadDescriptor.mimeType = "application/octet-stream";
                    }
                }
            } catch (final Throwable t) {
                // Closes the cursor on any failure, keeping a close error as suppressed, then
                // rethrows. Exceptions are logged by the outer catch; Errors propagate out of the
                // method.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (final Throwable ignored) {
                        t.addSuppressed(ignored);
                    }
                }
                throw t;
            }

            // Closes the cursor on the success path; the early returns above close it themselves.
            cursor.close();
        } catch (final Exception e) {
            ShareBoxLogger.e(this, "Error while obtaining FileDescriptor for uri " + uri, e);
            // Set before recordException so the report includes the uri.
            this.crashlytics.setCustomKey("uri", uri.toString());
            this.crashlytics.recordException(e);
            return null;
        }

        return uploadDescriptor;
    }

    /**
     * Create a temporary file from a {@link android.os.ParcelFileDescriptor}.
     *
     * @param uploadDescriptor A @UploadDescriptor extracted from uri to start upload.
     * @return The temporary file holding a copy of the content.
     */
    private File temporaryFileFromDescriptor(final UploadDescriptor uploadDescriptor)
            throws IOException {
        // The random UUID prefix keeps copies of same-named content from different uris apart.
        // getName drops any directory part of the display name: "dir/a.jpg" becomes "<uuid>a.jpg".
        String messageId = UUID.randomUUID().toString();
        String fileName = messageId + new File(uploadDescriptor.name).getName();
        File privateTempFile = ((ShareBoxApplication) getApplication()).getPathService().getPrivateTempFile(fileName);

        FileUtils.touch(privateTempFile);

        FileInputStream originalStream = null;
        FileOutputStream destinationStream = null;
        try {
            originalStream = new FileInputStream(uploadDescriptor.fileDescriptor.getFileDescriptor());
            destinationStream = new FileOutputStream(privateTempFile);
            FileUtils.copy(originalStream, destinationStream);

            return new File(privateTempFile.getAbsolutePath());
        } finally {
            // Both streams are closed whether or not the copy succeeds. An IOException still
            // reaches the caller, which skips that uri.
            IOUtils.closeQuietly(destinationStream, originalStream);
        }
    }

    private void uploadItemFromCachedFile(Item parent, final Item uploadItem, final File file) {
        ((ShareBoxApplication) getApplication()).getOperationService().sendCachedFileInBackground(parent.id, uploadItem, file);
    }

    /**
     * Generates an upload task from a Parcel File Descriptor and add it to the transfer service.
     *
     * @param parent         parent of the new item.
     * @param uploadItem     The file item to upload.
     * @param fileDescriptor The parcel file descriptor from which the content is read.
     */
    private void uploadItemFromFileDescriptor(final Item parent, Item uploadItem, ParcelFileDescriptor fileDescriptor) {
        ((ShareBoxApplication) getApplication()).getOperationService().sendFileDescriptorInBackground(parent.id, uploadItem, fileDescriptor);
        ShareBoxLogger.d(this, "Upload queued for parcel descriptor with item " + uploadItem);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 is returned for a missing extra, so an absent or negative id aborts the whole intent;
        // 0 is accepted.
        final int parentItemId = intent.getIntExtra(EXTRA_PARENT_ITEM_ID, -1);
        if (parentItemId < 0) {
            ShareBoxLogger.e(this, "Wrong parent item id : " + parentItemId + ". Abort.");
            return;
        }

        final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(EXTRA_URIS);
        // Null means the extra was missing. An empty list simply uploads nothing.
        if (uris == null) {
            ShareBoxLogger.e(this, "No uri to upload. Abort.");
            return;
        }

        final ModelBeanService modelBeanService = ((ShareBoxApplication) getApplication()).getModelBeanService();
        final ModelDatabaseService modelDatabaseService = ((ShareBoxApplication) getApplication()).getModelDatabaseService();
        ((ShareBoxApplication) getApplication()).getConfiguration();

        final Item parent = modelDatabaseService.getItemById(parentItemId);
        List<Item> allChildren = modelDatabaseService.getItems(parentItemId);

        // Seeded with the names of the parent's existing children. Every prepared item's name is
        // added, so later uris in the same intent are checked against earlier ones. Only the image
        // branch renames on a clash.
        final HashSet<String> usedNames = new HashSet<>();
        for (final Item item : allChildren) {
            usedNames.add(item.name);
        }

        for (final Uri uri : uris) {
            final File local = new File(uri.getPath());
            // Checked before exists(), so a file under this app's own data directory is skipped
            // even when it exists.
            if (isInApplicationDataDir(local)) {
                ShareBoxLogger.e(this, "Uri " + uri + " points to application data. Skipped.");
                continue;
            }
            if (local.exists()) {
                // Use the local file
                final Item uploadItem = modelBeanService.prepareThumbnailsItemForUpload(parent, local.getName(), local);
                uploadItemFromCachedFile(parent, uploadItem, local);
                usedNames.add(uploadItem.name);

                ShareBoxLogger.d(this, "Uri " + uri + " prepared for upload with file " + local + " and item " + uploadItem);

            } else {
                // Try it with a parcel descriptor
                final UploadDescriptor uploadDescriptor = getUploadDescriptor(uri);

                if (uploadDescriptor == null) {
                    continue;
                }

                // Images are copied to a private temporary file and uploaded from there. Other
                // types are uploaded straight from the open descriptor, using the provider's size.
                if (uploadDescriptor.mimeType.startsWith("image")) {
                    // TODO Try to directly store the file from descriptor
                    // FIXME have a clever way to assess the necessity to copy, according to the
                    // checksum for example
                    // FIXME Check if the file is already on server (based on checksum ?)
                    try {
                        File fileforUpload = temporaryFileFromDescriptor(uploadDescriptor);
                        // take in account the fact that sometimes multiple files use the same name
                        String fname = computeAvailableName(uploadDescriptor.name, usedNames);
                        final Item uploadItem = modelBeanService.prepareThumbnailsItemForUpload(parent, fname, fileforUpload);
                        uploadItemFromCachedFile(parent, uploadItem, fileforUpload);
                        usedNames.add(uploadItem.name);

                        ShareBoxLogger.d(this, "Uri " + uri + " prepared for upload with file " + fileforUpload + " and item " + uploadItem);
                    } catch (IOException e) {
                        ShareBoxLogger.e(this, "Error during creation of a temporary from FileDescriptor for uri " + uri);
                        // The failing uri is skipped without registering a name, and the loop
                        // moves on to the next one.
                        continue;
                    } finally {
                        try {
                            uploadDescriptor.fileDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    // Files that are not images
                    final Item uploadItem = modelBeanService.prepareThumbnailsItemForUpload(parent, uploadDescriptor.name,
                        uploadDescriptor.mimeType, uploadDescriptor.size);
                    uploadItemFromFileDescriptor(parent, uploadItem, uploadDescriptor.fileDescriptor);
                    usedNames.add(uploadItem.name);
                    ShareBoxLogger.d(this, "Uri " + uri + " prepared for upload with file parcel descriptor and item " + uploadItem);
                }
            }
        }
    }

    /**
     * Holder filled by getUploadDescriptor. size stays -1 when neither the provider nor the
     * descriptor reports one.
     */
    private static class UploadDescriptor {
        public String name;
        public String mimeType;
        public long size = -1;
        public ParcelFileDescriptor fileDescriptor;
    }
}
