/*
 * Keeps one in-memory SQLite table, "files", for the provider's lifetime; onCreate must run before
 * take or idOf, since both use the database it creates. take writes a file under DCIM/Camera and
 * adds its row, idOf finds that row again, and query and delete filter rows through the shared
 * where and args builders. A trash request goes in two steps: call records the URIs and returns a
 * pending intent, and acceptTrashRequest later deletes those rows and their files.
 */
package com.ixlalor.mobile.android.sharebox;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (authority "media") as the app reads it: one row per image or video
 * file in external storage, kept in SQLite so that queries are answered with the app's own
 * selection. Deleting a row deletes its file, as the media store does; a trash request waits for
 * the user's answer.
 */
public class CameraRoll extends ContentProvider {

    /**
     * Null until onCreate; lost with the provider instance, so every instance starts empty.
     */
    private SQLiteDatabase db;
    /**
     * URIs of the last trash request that has no answer yet; each call replaces them and
     * acceptTrashRequest empties them.
     */
    private final List<Uri> trashRequest = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // media_type holds the words "images" or "video", the same as the second URI path segment,
        // so where and args can compare the two directly.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, _size INTEGER, media_type TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, orientation INTEGER, duration INTEGER)");
        return true;
    }

    /** A photo or video taken with the camera: the file in DCIM/Camera and its row. */
    public File take(final String name, final byte[] content) throws IOException {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        final File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // Only the name's ending decides the type: "clip.mp4" is a video, while any other name,
        // "a.png" included, is recorded as image/jpeg.
        final boolean video = name.endsWith(".mp4");
        final ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("mime_type", video ? "video/mp4" : "image/jpeg");
        // Milliseconds to whole seconds, e.g. 5500 ms gives 5.
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        // The bucket id comes from the directory path, so every file taken shares one bucket,
        // named "Camera".
        row.put("bucket_id", dir.getAbsolutePath().hashCode());
        row.put("bucket_display_name", dir.getName());
        row.put("_size", file.length());
        row.put("media_type", video ? "video" : "images");
        db.insert("files", null, row);
        return file;
    }

    /** The row id of this file. */
    public long idOf(final File file) {
        try (Cursor c = db.query("files", new String[] {"_id"}, "_data = ?", new String[] {file.getAbsolutePath()},
                null, null, null)) {
            // -1 when no row has this path.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** content://media/external/{images|video}/media[/id] */
    private static String where(final Uri uri, final String selection) {
        String where = "media_type = ?";
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id = ?";
        }
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    /** The values of where's parameters, then the selection's. */
    private static String[] args(final Uri uri, final String[] selectionArgs) {
        // Any second segment other than "video" counts as images. The order (type, id, then the
        // selection's values) must follow the placeholders in where.
        final List<String> args = new ArrayList<>(List.of(uri.getPathSegments().get(1).equals("video") ? "video" : "images"));
        if (uri.getPathSegments().size() > 3) {
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        args.addAll(selectionArgs == null ? List.of() : List.of(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        // No thumbnail has been made yet.
        if (uri.getLastPathSegment().equals("thumbnails")) {
            // Empty cursor, with the asked columns or a default set.
            return new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data", "kind", "image_id", "video_id"});
        }
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Files are removed before their rows, because once the rows are gone this query would
        // find nothing.
        try (Cursor c = db.query("files", new String[] {"_data"}, where(uri, selection), args(uri, selectionArgs), null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        // Returns how many rows were removed.
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    /** MediaStore.createTrashRequest: the system's confirmation screen, which the app launches. */
    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        if (!method.equals("create_trash_request")) {
            throw new UnsupportedOperationException(method);
        }
        final ClipData uris = extras.getParcelable("clip_data");
        // A new request drops any earlier one that was never answered.
        trashRequest.clear();
        for (int i = 0; i < uris.getItemCount(); i++) {
            trashRequest.add(uris.getItemAt(i).getUri());
        }
        final Intent confirmation = new Intent("android.provider.action.TRASH_REQUEST");
        confirmation.setClipData(uris);
        final Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, confirmation, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The user accepts the last trash request: the items leave the device, and their URIs are returned. */
    public List<Uri> acceptTrashRequest() {
        // Copied first, so the returned list survives the clear below.
        final List<Uri> trashed = new ArrayList<>(trashRequest);
        trashed.forEach(uri -> delete(uri, null, null));
        trashRequest.clear();
        return trashed;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
