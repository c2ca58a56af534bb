/*
 * Answers the storage access framework with cursors built row by row: queryRoots lists the root,
 * queryDocument and queryChildDocuments turn items into document rows, and openDocument serves one
 * file through a temporary copy. Each document id is an item's numeric id as a string, and each
 * lookup goes through getItem, which refuses every id while the app is locked, so a lock hides
 * existing documents as well as the root. Child listings merge a fresh server read into the local
 * model before listing from the model.
 */
package com.ixlalor.mobile.android.sharebox.documents;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The user's files in the system's file picker (authority com.ixlalor.sosphotos.documents): one
 * root, the account's root folder, while the user is logged in and no PIN code locks the app.
 * Folders are read from the server (the database when offline); a file is downloaded when it is
 * opened. Read only.
 */
public class ShareBoxDocumentsProvider extends DocumentsProvider {

    /**
     * Used to build the roots notification uri, so it has to be the authority the provider is
     * registered under; it is also passed to getItemsSynchronous.
     */
    public static final String AUTHORITY = "com.ixlalor.sosphotos.documents";

    /**
     * Used when the caller passes a null projection, as is the document projection below.
     */
    private static final String[] ROOT_PROJECTION = {Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_ICON};

    /**
     * addItem fills each of these columns; a MatrixCursor row ignores values for columns that a
     * caller's own projection leaves out.
     */
    private static final String[] DOCUMENT_PROJECTION = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /**
     * getContext is set by the time the system calls the query methods, which are the only
     * callers.
     */
    private ShareBoxApplication getShareBoxApplication() {
        return (ShareBoxApplication) getContext().getApplicationContext();
    }

    /** Files are served only while a user is logged in and no PIN code locks the app. */
    private static boolean isUnlocked(final ShareBoxApplication application) {
        return application.isUserAuthenticated() && !application.preferencesService.hasPinCode();
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here: providers are created before the application finishes starting,
        // so the application is reached lazily on each call instead.
        return true;
    }

    @Override
    public Cursor queryRoots(final String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : ROOT_PROJECTION);
        // AndroidUtils.notifyDocumentsProvider tells the pickers to read the roots again.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        final ShareBoxApplication application = getShareBoxApplication();
        final Item rootItem = application.getModelBeanService().getRootItem();
        // When locked or with no root item the cursor is empty and pickers show no root; the
        // notification uri above still lets them re-query once this changes.
        if (isUnlocked(application) && rootItem != null) {
            result.newRow()
                    .add(Root.COLUMN_ROOT_ID, String.valueOf(rootItem.id))
                    .add(Root.COLUMN_TITLE, getContext().getString(R.string.APP_NAME))
                    .add(Root.COLUMN_DOCUMENT_ID, String.valueOf(rootItem.id))
                    .add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
        }
        return result;
    }

    @Override
    public Cursor queryDocument(final String documentId, final String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        // getItem throws before any row is added, so a found item always yields exactly one row.
        addItem(result, getItem(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(final String parentDocumentId, final String[] projection,
            final String sortOrder) throws FileNotFoundException {
        final ShareBoxApplication application = getShareBoxApplication();
        // The parent must already exist locally; an unknown id ends here with
        // FileNotFoundException before the server is asked.
        final Item parent = getItem(parentDocumentId);
        try {
            application.getModelBeanService().mergeItems(parent,
                    application.getOperationService().getItemsSynchronous(AUTHORITY, parent.id));
        } catch (FailOperationException | FatalOperationException e) {
            // A failed server read is only logged, so the listing falls back to the children the
            // model already held.
            ShareBoxLogger.w(this, "folder " + parent.id + " read from the database", e);
        }
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        // Read after the merge, so the rows reflect the server's list whenever the read succeeded.
        for (final Item item : application.getModelBeanService().getItems(parent)) {
            addItem(result, item);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode,
            final CancellationSignal signal) throws FileNotFoundException {
        // Any mode other than exactly r, such as w or rw, is refused.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Read only: " + documentId);
        }
        final Item item = getItem(documentId);
        // Downloaded on the caller's thread, which the system lets wait, into a file that is only
        // kept open for the caller.
        final File file = getShareBoxApplication().getPathService().getPrivateTempFile("document-" + item.id);
        try (OutputStream out = new FileOutputStream(file)) {
            // The FileNotFoundException thrown below is an IOException, so the catch that follows
            // logs it and rethrows a new one with the same message.
            if (!getShareBoxApplication().getOperationService().downloadItemFromProviderSynchronous(item, out,
                    signal)) {
                throw new FileNotFoundException("Download of " + item.name + " stopped");
            }
            // Opened before the stream closes and before the finally block deletes the file; the
            // open descriptor still reads the unlinked file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FailOperationException | FatalOperationException | IOException e) {
            ShareBoxLogger.e(this, "download of " + item.id + " failed", e);
            // String.valueOf turns a null message into the text null.
            throw new FileNotFoundException(String.valueOf(e.getMessage()));
        } finally {
            // Runs on success and failure alike, so no download is left in private storage,
            // whether complete or partial.
            file.delete();
        }
    }

    private Item getItem(final String documentId) throws FileNotFoundException {
        final ShareBoxApplication application = getShareBoxApplication();
        if (!isUnlocked(application)) {
            throw new FileNotFoundException("No item " + documentId);
        }
        // Document ids are parsed as integers, so a non-numeric id such as abc ends in
        // NumberFormatException from Integer.valueOf.
        final Item item = application.getModelDatabaseService().getItemById(Integer.valueOf(documentId));
        if (item == null) {
            throw new FileNotFoundException("No item " + documentId);
        }
        return item;
    }

    private static void addItem(final MatrixCursor result, final Item item) {
        // Folders get the directory mime type and a null size; a file with no mime type is typed
        // application/octet-stream, and a missing modification date leaves that column null. Flags
        // 0 offer no write, delete or thumbnail support.
        result.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, String.valueOf(item.id))
                .add(Document.COLUMN_MIME_TYPE, item.isDir ? Document.MIME_TYPE_DIR
                        : item.mimeType != null ? item.mimeType : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, item.name)
                .add(Document.COLUMN_LAST_MODIFIED, item.modificationDate != null ? item.modificationDate.getTime() : null)
                .add(Document.COLUMN_FLAGS, 0)
                .add(Document.COLUMN_SIZE, item.isDir ? null : item.size);
    }
}
