package com.ixlalor.mobile.android.sharebox.note;

import static android.provider.BaseColumns._ID;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.COLOR;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.CONTENT;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.FLAG;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.MODIFICATION_DATE;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.SERVER_ID;
import static com.ixlalor.mobile.android.sharebox.note.db.NotesContract.NotesColumns.VERSION;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.json.ISO8601Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

/**
 * A note, as stored in the notes table and as exchanged with the server. The JSON form is
 * {"id": server id, "version", "content", "modificationDate": ISO-8601, "color"}; the local id and
 * the flag stay on the device. Two notes are equal when their local ids are.
 */
public class SBNote implements Parcelable {

    /**
     * Flag of a note deleted locally, to delete on the server at the next sync.
     */
    private static final int FLAG_TO_DELETE = 1;

    /**
     * Flag of a note changed locally, to send to the server at the next sync.
     */
    private static final int FLAG_TO_UPDATE = 2;

    private static final String JSON_ID = "id";
    private static final String JSON_VERSION = "version";
    private static final String JSON_CONTENT = "content";
    private static final String JSON_MODIFICATION_DATE = "modificationDate";
    private static final String JSON_COLOR = "color";

    /**
     * Local row id; null until the note is stored, and for notes read from the server.
     */
    public Integer mId;

    /**
     * Id given by the server; null until the note has been created there.
     */
    public String mServerId;

    public int mVersion;

    public String mContent;

    public Date mModificationDate;

    /**
     * 0, FLAG_TO_DELETE or FLAG_TO_UPDATE.
     */
    public int mFlag;

    public int mColor;

    public SBNote(final Integer localId, final String serverId, final int version, final String content,
            final Date modificationDate, final int flag, final int color) {
        mId = localId;
        mServerId = serverId;
        mVersion = version;
        mContent = content;
        mModificationDate = modificationDate;
        mFlag = flag;
        mColor = color;
    }

    /**
     * Reads the note at the cursor's current row of the notes table.
     */
    public static SBNote toNote(final Cursor cursor) {
        final int serverIdIndex = cursor.getColumnIndexOrThrow(SERVER_ID);
        return new SBNote(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex),
                cursor.getInt(cursor.getColumnIndexOrThrow(VERSION)),
                cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)),
                parseDate(cursor.getString(cursor.getColumnIndexOrThrow(MODIFICATION_DATE))),
                cursor.getInt(cursor.getColumnIndexOrThrow(FLAG)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLOR)));
    }

    /**
     * Reads a note sent by the server. It has no local id and no flag.
     *
     * @throws JSONException when the text is not a JSON object or its date is not ISO-8601
     */
    public static SBNote toNote(final String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        final String serverId = object.isNull(JSON_ID) ? null : object.getString(JSON_ID);
        Date modificationDate;
        if (object.isNull(JSON_MODIFICATION_DATE)) {
            modificationDate = new Date();
        } else {
            try {
                modificationDate = ISO8601Utils.parse(object.getString(JSON_MODIFICATION_DATE));
            } catch (ParseException e) {
                throw new JSONException("bad modificationDate in " + json);
            }
        }
        return new SBNote(null, serverId, object.optInt(JSON_VERSION, 1),
                object.isNull(JSON_CONTENT) ? "" : object.getString(JSON_CONTENT), modificationDate, 0,
                object.optInt(JSON_COLOR, NoteColors.defaultColor()));
    }

    /**
     * A stored date that can't be read counts as the epoch, so the note still shows.
     */
    private static Date parseDate(final String date) {
        try {
            return ISO8601Utils.parse(date);
        } catch (ParseException e) {
            ShareBoxLogger.w(SBNote.class.getSimpleName(), "bad note date " + date, e);
            return new Date(0);
        }
    }

    /**
     * The JSON sent to the server. The server id is left out while the note has none.
     */
    public String toJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        if (mServerId != null) {
            object.put(JSON_ID, mServerId);
        }
        object.put(JSON_VERSION, mVersion);
        object.put(JSON_CONTENT, mContent);
        if (mModificationDate != null) {
            object.put(JSON_MODIFICATION_DATE, ISO8601Utils.format(mModificationDate));
        }
        object.put(JSON_COLOR, mColor);
        return object.toString();
    }

    /**
     * The columns of the notes table. The local id is only set when known, so the values of a
     * note read from the server can update or insert a row.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        if (mId != null) {
            values.put(_ID, mId);
        }
        values.put(SERVER_ID, mServerId);
        values.put(VERSION, mVersion);
        values.put(CONTENT, mContent);
        values.put(MODIFICATION_DATE, ISO8601Utils.format(mModificationDate != null ? mModificationDate : new Date()));
        values.put(FLAG, mFlag);
        values.put(COLOR, mColor);
        return values;
    }

    public boolean hasServerId() {
        return mServerId != null && !mServerId.isEmpty();
    }

    public boolean isToDelete() {
        return mFlag == FLAG_TO_DELETE;
    }

    public boolean isToUpdate() {
        return mFlag == FLAG_TO_UPDATE;
    }

    /**
     * The colour to draw the note with.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * The content for a small preview: trimmed, with blank lines removed. For example
     * "Shopping\n\n\n- milk\n" gives "Shopping\n- milk".
     */
    public String getCompactedContent() {
        if (mContent == null) {
            return "";
        }
        return mContent.trim().replaceAll("\\s*\\n\\s*", "\n");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SBNote && mId != null && mId.equals(((SBNote) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId : 0;
    }

    @Override
    public String toString() {
        return "SBNote(" + mId + "," + mServerId + "," + mFlag + "," + mModificationDate + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(mId);
        dest.writeString(mServerId);
        dest.writeInt(mVersion);
        dest.writeString(mContent);
        // -1 stands for a null date.
        dest.writeLong(mModificationDate != null ? mModificationDate.getTime() : -1L);
        dest.writeInt(mFlag);
        dest.writeInt(mColor);
    }

    private SBNote(final Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mServerId = in.readString();
        mVersion = in.readInt();
        mContent = in.readString();
        final long timestamp = in.readLong();
        mModificationDate = timestamp == -1 ? null : new Date(timestamp);
        mFlag = in.readInt();
        mColor = in.readInt();
    }

    public static final Parcelable.Creator<SBNote> CREATOR = new Parcelable.Creator<SBNote>() {
        @Override
        public SBNote createFromParcel(final Parcel source) {
            return new SBNote(source);
        }

        @Override
        public SBNote[] newArray(final int size) {
            return new SBNote[size];
        }
    };
}
