/*
 * Runs note requests on the content resolver in the background and ignores query results, closing
 * any returned cursor so it is not left open.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class NotesAsyncQueryHandler extends AsyncQueryHandler {
    public NotesAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }
}
