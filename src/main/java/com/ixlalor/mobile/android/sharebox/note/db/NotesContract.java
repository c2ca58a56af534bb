/*
 * Defines the authority, URIs, MIME types, column names and default sort order for the notes
 * content provider. The open helper, provider and service build their tables, matching and
 * requests from these constants.
 */
package com.ixlalor.mobile.android.sharebox.note.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class NotesContract {
    public static final String AUTHORITY = "com.ixlalor.sosphotos.notes.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Appends the id to the notes collection URI, e.g. 42 gives .../notes/42, which the provider
     * matches as a single note.
     */
    public static Uri noteUri(int identification) {
        return ContentUris.withAppendedId(NotesColumns.CONTENT_URI, identification);
    }

    public static final class NotesColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(NotesContract.CONTENT_URI, "notes");

        public final static String DIR_TYPE = "vnd.android.cursor.dir/vnd.com.ixlalor.mobile.android.sharebox.notes";

        public final static String ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ixlalor.mobile.android.sharebox.notes";

        public static final String VERSION = "version";

        public static final String CONTENT = "content";

        public static final String MODIFICATION_DATE = "modification_date";

        /**
         * The service writes 2 here for local edits and 1 for server-known notes deleted locally.
         */
        public static final String FLAG = "flag";

        public static final String SERVER_ID = "server_id";

        public static final String COLOR = "color";

        public static final String NOTES = "notes";

        /**
         * Matches the literal default the provider applies to collection queries that give no sort
         * order.
         */
        public static final String SORT_ORDER_MODIFICATION_DATE_DESC = "modification_date DESC";

        public static final String SORT_ORDER_DEFAULT = SORT_ORDER_MODIFICATION_DATE_DESC;
    }
}
