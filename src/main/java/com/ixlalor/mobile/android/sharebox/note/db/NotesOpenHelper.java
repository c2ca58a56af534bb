/*
 * Creates and upgrades the SQLite file behind the notes provider: one notes table keyed by an
 * autoincrement id, with indexes on modification date, id and server id. The framework calls
 * onCreate for a new file and onUpgrade when the stored schema version differs from VERSION.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import static android.provider.BaseColumns._ID;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.COLOR;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.CONTENT;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.FLAG;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.MODIFICATION_DATE;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.NOTES;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.SERVER_ID;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String NAME = "note.db";

    public NotesOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The contract has no constant for creation_date, so this column is named only here.
        db.execSQL("CREATE TABLE " + NOTES + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SERVER_ID + " TEXT,"
                + CONTENT + " TEXT,"
                + NotesContract.NotesColumns.VERSION + " INTEGER,"
                + "creation_date TEXT,"
                + MODIFICATION_DATE + " TEXT,"
                + FLAG + " INTEGER,"
                + COLOR + " INTEGER"
                + ")");

        // Supports the descending modification date order used for note lists.
        db.execSQL("CREATE INDEX " + NOTES + "_" + MODIFICATION_DATE + "_idx ON "
                + NOTES + "(" + MODIFICATION_DATE + ");");

        db.execSQL("CREATE INDEX " + NOTES + "_" + _ID + "_idx ON "
                + NOTES + "(" + _ID + ");");

        db.execSQL("CREATE INDEX " + NOTES + "_" + SERVER_ID + "_idx ON "
                + NOTES + "(" + SERVER_ID + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its notes and rebuilds the current schema,
        // so raising VERSION discards stored data.
        db.execSQL("DROP TABLE IF EXISTS " + NOTES);
        onCreate(db);
    }

    /**
     * Clear database.
     */
    public void clearDatabase() {
        // Removes every row through a null where clause but keeps the table and indexes. This goes
        // straight to the database rather than through the provider, so no change notification is
        // sent.
        getWritableDatabase().delete(NOTES, null, null);
    }
}
