/*
 * Computes and creates the app's directories on external storage. The root is chosen once at
 * construction from the storage state, with private cache and temp folders beneath it and public
 * download and picture folders named after the app. Each cached item gets cache/<id> and each
 * share cache/share_<id>, holding files named after the last segment of their source URL, while
 * temp files get hashed names. Getters call mkdirs every time, so a deleted directory is
 * recreated, and cache directories also get a .nomedia marker so media scanners skip their images.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.os.Environment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.utils.SecureUtils;

import java.io.File;
import java.io.IOException;

/**
 * Path service publish location for android filesystem.
 */
public class PathService {
    private static final String DIRECTORY_CACHE = "cache";
    private static final String DIRECTORY_TEMP = "temp";
    private final Context context;
    private File appDir;
    private String appName;

    public PathService(Context context) {
        this.context = context;
        this.appName = context.getString(R.string.APP_NAME);
        init();
    }

    /**
     * Returns everything after the last slash, e.g. /items/7/thumb.jpg gives thumb.jpg; with no
     * slash lastIndexOf gives -1, so the whole string is returned.
     */
    private String getLastURIPart(String uri) {
        if (uri == null) {
            return null;
        }
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /**
     * When external storage is not mounted the root is <storage>/<app name>, and when mounted it
     * is <storage>/Android/data/<package>. The mkdirs result is not checked.
     */
    private void init() {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), appName);
        } else {
            appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                    + context.getPackageName());
        }
        appDir.mkdirs();
    }

    /**
     * createNewFile returns false if the marker already exists, and any IOException is dropped, so
     * a missing marker never stops the caller.
     */
    private void noMediaFile(File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
        }
    }

    public File getAppDir() {
        return appDir;
    }

    // --------------- PRIVATE CACHE
    public File getPrivateCacheDir() {
        File dir = new File(appDir, DIRECTORY_CACHE);
        dir.mkdirs();
        noMediaFile(dir);
        return dir;
    }

    public File getPrivateCacheItemDir(Item entry) {
        return getPrivateCacheItemDir(entry.id.intValue());
    }

    public File getPrivateCacheItemDocumentFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.document);
    }

    /**
     * The original file keeps the item's own name, whereas transformation files are named after a
     * URL segment.
     */
    public File getPrivateCacheItemFile(Item entry) {
        return getPrivateCacheItemFile(entry, entry.name);
    }

    public File getPrivateCacheItemMediumLargeThumbnailFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.mediumLargeThumbnail);
    }

    public File getPrivateCacheItemMediumThumbnailFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.mediumThumbnail);
    }

    public File getPrivateCacheItemPreviewFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.preview);
    }

    public File getPrivateCacheItemStreamFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.stream);
    }

    public File getPrivateCacheItemThumbnailFile(Item entry) {
        return getPrivateCacheItemTransformationFile(entry, entry.thumbnail);
    }

    /**
     * A null url gives null rather than a file, which is how the thumbnail, preview and stream
     * getters report an item without that transformation.
     */
    public File getPrivateCacheItemTransformationFile(int itemGUID, String url) {
        if (url == null) {
            return null;
        }
        File itemDir = getPrivateCacheItemDir(itemGUID);
        final String lastURIPart = getLastURIPart(url);
        return new File(itemDir, lastURIPart);
    }

    /**
     * The share_ prefix keeps share folders apart from item folders with the same number, e.g.
     * share 5 uses cache/share_5 while item 5 uses cache/5.
     */
    public File getPrivateCacheShareDir(Share share) {
        File file = new File(getPrivateCacheDir(), "share_" + share.id);
        file.mkdirs();
        noMediaFile(file);
        return file;
    }

    public File getPrivateCacheShareTransformationFile(Share share, String url) {
        if (url == null) {
            return null;
        }
        File itemDir = getPrivateCacheShareDir(share);
        final String lastURIPart = getLastURIPart(url);
        return new File(itemDir, lastURIPart);
    }

    // --------------- PRIVATE TEMP
    public File getPrivateTempDir() {
        File dir = new File(appDir, DIRECTORY_TEMP);
        dir.mkdirs();
        return dir;
    }

    public File getPrivateTempFile(String name) {
        return new File(getPrivateTempDir(), name);
    }

    /**
     * Temp names are SecureUtils.SHA1 of a kind prefix, the parent id and the item name. The
     * different prefixes keep the thumbnail, medium thumbnail and preview of the same item apart.
     */
    public File getPrivateTempMediumThumbnailFile(Item entry) {
        return getPrivateTempFile(SecureUtils.SHA1("mediumthumb_" + entry.parentId + "_" + entry.name));
    }

    public File getPrivateTempPreviewFile(Item entry) {
        return getPrivateTempFile(SecureUtils.SHA1("preview" + entry.parentId + "_" + entry.name));
    }

    public File getPrivateTempThumbnailFile(Item entry) {
        return getPrivateTempFile(SecureUtils.SHA1("thumb_" + entry.parentId + "_" + entry.name));
    }

    // --------------- PUBLIC
    public File getPublicDownloadDir() {
        // Public folders sit in an app-named subfolder of the shared Downloads or Pictures
        // directory and get no .nomedia marker, so media scanners can index their files.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
        dir.mkdirs();
        return dir;
    }

    public File getPublicPicturesDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        dir.mkdirs();
        return dir;
    }

    /**
     * The directory name is the item id as text, e.g. 42 gives cache/42.
     */
    public File getPrivateCacheItemDir(int itemGUID) {
        File file = new File(getPrivateCacheDir(), "" + itemGUID);
        file.mkdirs();
        noMediaFile(file);
        return file;
    }

    public File getPrivateCacheItemFile(Item entry, String filename) {
        File itemDir = getPrivateCacheItemDir(entry);
        return new File(itemDir, filename);
    }

    public File getPrivateCacheItemTransformationFile(Item entry, String url) {
        return getPrivateCacheItemTransformationFile(entry.id.intValue(), url);
    }
}
