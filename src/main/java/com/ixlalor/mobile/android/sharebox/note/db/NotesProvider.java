/*
 * Exposes the notes table through a content provider that accepts two URI shapes: the notes
 * collection and a single note addressed by numeric id. Each operation matches the URI, runs
 * against the database from the helper made in onCreate, and notifies observers when rows change.
 * applyBatch wraps its operations in one transaction and sets a per-thread flag. That flag makes
 * insert, update and delete skip their own notifications, and one notification on the authority
 * root follows once the batch succeeds.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import static android.provider.BaseColumns._ID;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.NOTES;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class NotesProvider extends ContentProvider {

    private static final int NOTES_URI_CODE = 0;

    private static final int NOTE_URI_CODE = 1;

    /**
     * Maps authority/notes to NOTES_URI_CODE and authority/notes/<digits> to NOTE_URI_CODE. Any
     * other path gives NO_MATCH, and the operations then throw IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(NotesContract.AUTHORITY, NOTES, NOTES_URI_CODE);
        sUriMatcher.addURI(NotesContract.AUTHORITY, NOTES + "/#", NOTE_URI_CODE);
    }

    /**
     * Per thread, so the batch flag affects only operations run by the thread inside applyBatch,
     * not concurrent calls from other threads.
     */
    private final ThreadLocal<Boolean> mIsInBatchMode = new ThreadLocal<Boolean>();

    private boolean isInBatchMode() {
        // An unset value reads as null, meaning not in a batch.
        return mIsInBatchMode.get() != null && mIsInBatchMode.get();
    }

    private NotesOpenHelper mHelper;

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        mIsInBatchMode.set(true);
        db.beginTransaction();
        try {
            // The base implementation applies each operation by calling this provider's insert,
            // update and delete on the same thread, so they see the batch flag and share the open
            // transaction.
            final ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if no operation threw; otherwise endTransaction rolls back every change
            // the batch made.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(NotesContract.CONTENT_URI, null);
            return results;
        } finally {
            // Cleared in finally so a thread reused for later calls does not stay in batch mode
            // after an exception.
            mIsInBatchMode.remove();
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case NOTE_URI_CODE:
                // The # pattern guarantees a numeric last segment, so id 5 with selection "flag =
                // ?" gives "_id = 5 AND (flag = ?)".
                String where = _ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }
                count = db.delete(NOTES, where, selectionArgs);
                break;
            case NOTES_URI_CODE:
                count = db.delete(NOTES, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Deleting nothing sends no notification, and inside a batch applyBatch notifies once
        // instead.
        if (count > 0 && !isInBatchMode()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case NOTES_URI_CODE:
                return NotesContract.NotesColumns.DIR_TYPE;
            case NOTE_URI_CODE:
                return NotesContract.NotesColumns.ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        switch (sUriMatcher.match(uri)) {
            case NOTES_URI_CODE:
                final SQLiteDatabase db = mHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 on failure, in which case the method returns
                // null and notifies nobody.
                final long rowId = db.insert(NOTES, null, values);
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(uri, rowId);
                    if (!isInBatchMode()) {
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        mHelper = new NotesOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case NOTES_URI_CODE:
                qb.setTables(NOTES);
                // Only collection queries get the newest-first default; a single-note query passes
                // the caller's order through unchanged.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "modification_date DESC";
                }
                break;
            case NOTE_URI_CODE:
                qb.setTables(NOTES);
                // The query builder combines this with any caller selection using AND.
                qb.appendWhere(_ID + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        final Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on the authority root, so the cursor sees changes notified on the collection
        // URI, on single-note URIs and after a batch.
        cursor.setNotificationUri(getContext().getContentResolver(), NotesContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case NOTE_URI_CODE:
                // Uses the same id-plus-selection clause as delete, so a single-note update
                // touches at most that row.
                String where = _ID + " = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }
                count = db.update(NOTES, values, where, selectionArgs);
                break;
            case NOTES_URI_CODE:
                count = db.update(NOTES, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if (count > 0 && !isInBatchMode()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
