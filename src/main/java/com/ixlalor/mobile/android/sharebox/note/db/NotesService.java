/*
 * Sends asynchronous create, update and delete requests for notes through the content resolver.
 * Each request uses a fresh NotesAsyncQueryHandler with token -1 and no cookie, so calls return
 * before the provider applies the change and callers get no completion callback. Updates set the
 * FLAG column to record local changes for later handling: 2 for edits and 1 for server-known notes
 * deleted here.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import static android.provider.BaseColumns._ID;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.COLOR;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.CONTENT;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.FLAG;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.MODIFICATION_DATE;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;

import com.ixlalor.mobile.android.sharebox.model.json.ISO8601Utils;
import com.ixlalor.mobile.android.sharebox.note.SBNote;

import java.util.Date;

public class NotesService {

    /**
     * Version value given to each note built by createNote.
     */
    public static final int NOTES_VERSION = 1;

    /**
     * Splits notes by whether they carry a server id. Those without a server id are deleted
     * outright, and those with one are only flagged. Each group goes as one IN clause on the
     * collection URI.
     */
    public static void deleteNotes(Context context, SBNote... notes) {
        final StringBuilder localNotes = new StringBuilder();
        final StringBuilder sharedNotes = new StringBuilder();
        localNotes.append(_ID);
        localNotes.append(" IN(");
        sharedNotes.append(_ID);
        sharedNotes.append(" IN(");

        boolean hasLocalNotes = false;
        boolean hasSharedNotes = false;
        for (SBNote note : notes) {
            if (note.hasServerId()) {
                hasSharedNotes = true;
                sharedNotes.append(note.mId);
                sharedNotes.append(",");
            } else {
                hasLocalNotes = true;
                localNotes.append(note.mId);
                localNotes.append(",");
            }
        }
        // Trims the trailing comma, e.g. local ids 3 and 9 give "_id IN(3,9)". A group with no
        // notes still builds its text, but that text is never sent because its has-flag stays
        // false.
        localNotes.setLength(localNotes.length() - 1);
        localNotes.append(")");
        sharedNotes.setLength(sharedNotes.length() - 1);
        sharedNotes.append(")");

        final AsyncQueryHandler handler = new NotesAsyncQueryHandler(context.getContentResolver());
        if (hasLocalNotes) {
            handler.startDelete(-1, null, NotesContract.NotesColumns.CONTENT_URI, localNotes.toString(), null);
        }
        if (hasSharedNotes) {
            final ContentValues tmpData = new ContentValues();
            // Notes known to the server are only flagged as deleted locally
            tmpData.put(FLAG, 1);
            handler.startUpdate(-1, null, NotesContract.NotesColumns.CONTENT_URI, tmpData,
                    sharedNotes.toString(), null);
        }
    }

    public static void createNote(Context context, String content, int color) {
        // Builds the note in memory with the current date and hands its ContentValues to the
        // provider's collection insert.
        final SBNote note = new SBNote(null, null, NOTES_VERSION, content, new Date(), 0, color);

        final AsyncQueryHandler queryHandler = new NotesAsyncQueryHandler(context.getContentResolver());
        queryHandler.startInsert(-1, null, NotesContract.NotesColumns.CONTENT_URI, note.toContentValues());
    }

    public static void updateNoteContent(Context context, int id, String content) {
        final ContentValues tmpValues = new ContentValues();
        tmpValues.put(CONTENT, content);
        // Only content edits refresh the modification date, which drives the newest-first list
        // order; updateNoteColor leaves the date unchanged.
        tmpValues.put(MODIFICATION_DATE, ISO8601Utils.format(new Date()));
        // Flag the note as locally updated
        tmpValues.put(FLAG, 2);

        final AsyncQueryHandler queryHandler = new NotesAsyncQueryHandler(context.getContentResolver());
        // Targets the single-note URI, so the provider limits the update to that id.
        queryHandler.startUpdate(-1, null, NotesContract.noteUri(id), tmpValues, null, null);
    }

    public static void updateNoteColor(Context context, int id, int color) {
        final ContentValues tmpValues = new ContentValues();
        tmpValues.put(COLOR, color);
        // Flag the note as locally updated
        tmpValues.put(FLAG, 2);

        final AsyncQueryHandler queryHandler = new NotesAsyncQueryHandler(context.getContentResolver());
        queryHandler.startUpdate(-1, null, NotesContract.noteUri(id), tmpValues, null, null);
    }
}
