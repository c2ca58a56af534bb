/*
 * Indexes the device's MediaStore images and videos into per-album lists held in memory, and
 * caches the file paths of their mini-kind thumbnails. intializeIfNecessary fills these maps once,
 * in order: images, videos, every image and video thumbnail path, and then it sorts each album
 * newest first. getAlbums and getItems read the maps it built, so they need it to have run.
 * getThumbnailPath answers from the path cache and, on a miss, queues a task on one background
 * thread that asks the OS for the thumbnail and then records its path, so a later call can find
 * it.
 */
package com.ixlalor.mobile.android.sharebox.service.localgallery;

import static android.provider.BaseColumns._ID;
import static android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.ImageColumns.BUCKET_ID;
import static android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN;
import static android.provider.MediaStore.Images.ImageColumns.ORIENTATION;
import static android.provider.MediaStore.Images.Thumbnails.IMAGE_ID;
import static android.provider.MediaStore.Images.Thumbnails.KIND;
import static android.provider.MediaStore.Images.Thumbnails.MINI_KIND;
import static android.provider.MediaStore.MediaColumns.DATA;
import static android.provider.MediaStore.MediaColumns.DATE_ADDED;
import static android.provider.MediaStore.MediaColumns.DATE_MODIFIED;
import static android.provider.MediaStore.Video.Thumbnails.VIDEO_ID;
import static android.provider.MediaStore.Video.VideoColumns.DURATION;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.service.localgallery.LocalGalleryAlbum.LocalGalleryType;
import com.ixlalor.mobile.android.sharebox.utils.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalGalleryService {

    /**
     * Task for one item: requests the mini-kind thumbnail from MediaStore, which may block while
     * the system produces it, then re-reads the thumbnail table so the path of that thumbnail
     * lands in thumbnailPaths. The returned bitmap is used only for logging.
     */
    private class GenerateThumbnilRunnable implements Runnable {
        private final LocalGalleryItem item;

        private GenerateThumbnilRunnable(LocalGalleryItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            Bitmap bitmap;
            ContentResolver cr = context.getContentResolver();
            // Videos and images have separate MediaStore thumbnail tables, so both the bitmap
            // request and the path lookup must follow the item's type.
            if (item.type == LocalGalleryType.VIDEO) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, item.id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                // Runs after getThumbnail so that a freshly produced thumbnail row can be found;
                // if the table still has no matching row, nothing is cached.
                loadVideoThumbnailPath(item.id);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, item.id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
                loadImageThumbnailPath(item.id);
            }
            if (bitmap != null) {
                ShareBoxLogger.d(this,
                        "thumbnail generated : " + bitmap.getWidth() + "x" + bitmap.getHeight());
            } else {
                ShareBoxLogger.d(this, "thumbnail generated is null");
            }

        }
    }

    private final Context context;

    /**
     * Single worker thread: queued thumbnail tasks run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService executorService;

    /**
     * Items of each album; stays null until intializeIfNecessary, which uses that null as its sign
     * that nothing has been loaded yet.
     */
    private HashMap<LocalGalleryAlbum, List<LocalGalleryItem>> galleryItemsByAlbum;

    /**
     * Bucket id to the album instance first stored as a key in galleryItemsByAlbum; the loaders
     * use it to reach that stored instance when a later row builds a new, equal album.
     */
    private HashMap<Long, LocalGalleryAlbum> galleryAlbumsById;

    /**
     * Media id to thumbnail file path, one map for both images and videos; written by the loaders
     * and by the background task while callers read it, hence the concurrent map.
     */
    private ConcurrentHashMap<Long, String> thumbnailPaths;

    public LocalGalleryService(Context context) {
        this.context = context;
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns at once; the path appears in thumbnailPaths only after the task has run on the
     * executor thread.
     */
    private void generateThumbnailByOS(LocalGalleryItem item) {
        executorService.execute(new GenerateThumbnilRunnable(item));

    }

    /**
     * Reads only the first matching row and stores its path under the image id read from that row;
     * returns without querying while the cache has not been created.
     */
    private void loadImageThumbnailPath(long id) {
        if (thumbnailPaths == null) {
            return;
        }
        // Matches the one image id and the mini kind, the same kind the runnable requests.
        try (Cursor imagesThumbCursor = context.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                IMAGE_ID + " = " + id + " AND " + KIND + " = " + MINI_KIND,
                null, null)) {
            if (imagesThumbCursor != null) {
                if (imagesThumbCursor.moveToFirst()) {
                    int thumbCol_id = imagesThumbCursor.getColumnIndex(IMAGE_ID);
                    int thumbCol_path = imagesThumbCursor.getColumnIndex(DATA);
                    String thumbPath = imagesThumbCursor.getString(thumbCol_path);
                    long imageId = imagesThumbCursor.getLong(thumbCol_id);
                    ShareBoxLogger.d(this,
                            "thumbnail found for " + imageId + " "
                                    + thumbPath);
                    thumbnailPaths.put(imageId, thumbPath);
                }
            }
        }
    }

    /**
     * Fills the cache from every mini-kind image thumbnail row; a later row for the same image id
     * replaces an earlier one. It puts without a null check, so thumbnailPaths must exist first.
     */
    private void loadImageThumbnailPaths() {
        try (Cursor imagesThumbCursor = context.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                KIND + " = " + MINI_KIND,
                null, null)) {
            if (imagesThumbCursor != null) {
                if (imagesThumbCursor.moveToFirst()) {
                    do {
                        int thumbCol_id = imagesThumbCursor.getColumnIndex(IMAGE_ID);
                        int thumbCol_path = imagesThumbCursor.getColumnIndex(DATA);
                        String thumbPath = imagesThumbCursor.getString(thumbCol_path);
                        long imageId = imagesThumbCursor.getLong(thumbCol_id);
                        ShareBoxLogger.d(this,
                                "thumbnail found for " + imageId + " "
                                        + thumbPath);
                        thumbnailPaths.put(imageId, thumbPath);
                    } while (imagesThumbCursor.moveToNext());
                }
            }
        }
    }

    /**
     * Reads every row from the image URI given by MediaStoreUtils and adds one IMG item per row to
     * its bucket's album list. Column indexes are looked up once before the loop and reused for
     * each row. The cursor is closed after the loop, also when it holds no rows.
     */
    private void loadImages() {
        ContentResolver cr = context.getContentResolver();
        String[] imgProjection = {_ID, BUCKET_ID, BUCKET_DISPLAY_NAME, DATE_TAKEN,
                DATE_MODIFIED, DATE_ADDED, ORIENTATION, DATA};
        Cursor imagescursor = cr.query(MediaStoreUtils.INSTANCE.getImageExtContentUri(),
                imgProjection, "", null, "");
        if (imagescursor != null && imagescursor.moveToFirst()) {
            int thumbID = imagescursor.getColumnIndex(_ID);
            int thumbData = imagescursor.getColumnIndex(DATA);
            int folderID = imagescursor.getColumnIndex(BUCKET_ID);
            int folderName = imagescursor.getColumnIndex(BUCKET_DISPLAY_NAME);
            int dateTAKEN = imagescursor.getColumnIndex(DATE_TAKEN);
            int dateADDED = imagescursor.getColumnIndex(DATE_ADDED);
            int dateMODIFIED = imagescursor.getColumnIndex(DATE_MODIFIED);
            do {
                long itemId = imagescursor.getLong(thumbID);
                String itemName = imagescursor.getString(folderName);
                long bucketID = imagescursor.getLong(folderID);
                String imagePath = imagescursor.getString(thumbData);
                // Date fallback: DATE_TAKEN, then DATE_MODIFIED when that is zero or negative,
                // then DATE_ADDED when that too is zero or negative.
                long date = imagescursor.getLong(dateTAKEN);
                if (date <= 0) {
                    date = imagescursor.getLong(dateMODIFIED);
                }
                if (date <= 0) {
                    date = imagescursor.getLong(dateADDED);
                }
                // in case of year is 1970 use the file's last modified date
                if (date < 2_000_000_000L) {
                    // For example, with DATE_TAKEN 0 and DATE_MODIFIED 1_600_000_000, the second
                    // value is picked but is still under 2_000_000_000, so the file's own
                    // timestamp replaces it; File.lastModified gives 0 when the file does not
                    // exist.
                    date = new File(imagePath).lastModified();
                }

                LocalGalleryAlbum album = new LocalGalleryAlbum(bucketID, itemName,
                        LocalGalleryType.IMG);

                // The lookup relies on LocalGalleryAlbum equality; on a miss this row's album
                // becomes both the map key and the galleryAlbumsById entry for its bucket.
                List<LocalGalleryItem> galleryAlbumPhotos = galleryItemsByAlbum.get(album);
                if (galleryAlbumPhotos == null) {
                    galleryAlbumsById.put(bucketID, album);
                    galleryAlbumPhotos = new ArrayList<>();
                    galleryItemsByAlbum.put(album, galleryAlbumPhotos);
                } else {
                    // On a hit the stored instance, not the one just built, is updated, and the
                    // item joins the existing list.
                    LocalGalleryAlbum actualAlbum = galleryAlbumsById.get(bucketID);
                    actualAlbum.type = LocalGalleryType.IMG;
                }

                // Images carry -1 as duration; File.length gives 0 when the path does not exist.
                LocalGalleryItem item = new LocalGalleryItem(itemId,
                        -1L, date, imagePath, new File(imagePath)
                        .length(), LocalGalleryType.IMG);
                galleryAlbumPhotos.add(item);
                ShareBoxLogger.d(this, "img found for " + itemId + " " + imagePath);
            } while (imagescursor.moveToNext());
        }
        if (imagescursor != null) {
            imagescursor.close();
        }
    }

    /**
     * Video counterpart of loadImageThumbnailPath, without its null-cache guard; its only caller
     * is the background task, which getThumbnailPath queues only after seeing a non-null cache,
     * and nothing sets the cache back to null.
     */
    private void loadVideoThumbnailPath(long id) {
        try (Cursor imagesThumbCursor = context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                VIDEO_ID + " = " + id + " AND " + KIND + " = " + MINI_KIND,
                null, null)) {
            if (imagesThumbCursor != null) {
                if (imagesThumbCursor.moveToFirst()) {
                    int thumbCol_id = imagesThumbCursor.getColumnIndex(VIDEO_ID);
                    int thumbCol_path = imagesThumbCursor.getColumnIndex(DATA);
                    String thumbPath = imagesThumbCursor.getString(thumbCol_path);
                    long imageId = imagesThumbCursor.getLong(thumbCol_id);
                    ShareBoxLogger.d(this,
                            "thumbnail found for " + imageId + " "
                                    + thumbPath);
                    thumbnailPaths.put(imageId, thumbPath);
                }
            }
        }
    }

    /**
     * Same as loadImageThumbnailPaths for the video thumbnail table; video ids go into the same
     * map as image ids.
     */
    private void loadVideoThumbnailPaths() {
        try (Cursor imagesThumbCursor = context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                null, KIND + " = " + MINI_KIND,
                null, null)) {
            if (imagesThumbCursor != null) {
                if (imagesThumbCursor.moveToFirst()) {
                    do {
                        int thumbCol_id = imagesThumbCursor.getColumnIndex(VIDEO_ID);
                        int thumbCol_path = imagesThumbCursor.getColumnIndex(DATA);
                        String thumbPath = imagesThumbCursor.getString(thumbCol_path);
                        long imageId = imagesThumbCursor.getLong(thumbCol_id);
                        ShareBoxLogger.d(this,
                                "thumbnail found for " + imageId + " "
                                        + thumbPath);
                        thumbnailPaths.put(imageId, thumbPath);
                    } while (imagesThumbCursor.moveToNext());
                }
            }
        }
    }

    /**
     * Mirror of loadImages for the video table, with the duration column read into each item. It
     * runs after loadImages, so when an album key from the image pass is hit again here, the
     * stored instance's type is changed to VIDEO.
     */
    private void loadVideos() {
        ContentResolver cr = context.getContentResolver();
        String[] vidProjection = {_ID, BUCKET_ID, BUCKET_DISPLAY_NAME, DATE_TAKEN,
                DATE_MODIFIED, DATE_ADDED, DURATION, DATA};
        Cursor videocursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vidProjection, "", null, "");
        if (videocursor != null && videocursor.moveToFirst()) {
            int thumbID = videocursor.getColumnIndex(_ID);
            int thumbData = videocursor.getColumnIndex(DATA);
            int folderID = videocursor.getColumnIndex(BUCKET_ID);
            int folderName = videocursor.getColumnIndex(BUCKET_DISPLAY_NAME);
            int videoTAKEN = videocursor.getColumnIndex(DATE_TAKEN);
            int videoADDED = videocursor.getColumnIndex(DATE_ADDED);
            int videoMODIFIED = videocursor.getColumnIndex(DATE_MODIFIED);
            int videoDuration = videocursor.getColumnIndex(DURATION);
            do {
                long itemId = videocursor.getLong(thumbID);
                String itemName = videocursor.getString(folderName);
                long duration = videocursor.getLong(videoDuration);
                long bucketID = videocursor.getLong(folderID);
                String videoPath = videocursor.getString(thumbData);
                long date = videocursor.getLong(videoTAKEN);
                if (date <= 0) {
                    date = videocursor.getLong(videoMODIFIED);
                }
                if (date <= 0) {
                    date = videocursor.getLong(videoADDED);
                }

                // in case of year is 1970 use the file's last modified date
                if (date < 2_000_000_000L) {
                    date = new File(videoPath).lastModified();
                }

                LocalGalleryAlbum album = new LocalGalleryAlbum(bucketID, itemName,
                        LocalGalleryType.VIDEO);

                List<LocalGalleryItem> galleryAlbumVideos = galleryItemsByAlbum.get(album);
                if (galleryAlbumVideos == null) {
                    galleryAlbumsById.put(bucketID, album);
                    galleryAlbumVideos = new ArrayList<>();
                    galleryItemsByAlbum.put(album, galleryAlbumVideos);
                } else {
                    LocalGalleryAlbum actualAlbum = galleryAlbumsById.get(bucketID);
                    actualAlbum.type = LocalGalleryType.VIDEO;
                }

                LocalGalleryItem item = new LocalGalleryItem(itemId, duration, date, videoPath,
                        new File(videoPath).length(), LocalGalleryType.VIDEO);
                galleryAlbumVideos.add(item);
                ShareBoxLogger.d(this, "video found for " + itemId + " "
                        + videoPath);
            } while (videocursor.moveToNext());
        }
        if (videocursor != null) {
            videocursor.close();
        }
    }

    /**
     * Picks the item that represents an album: the first item in list order whose thumbnail path
     * is already cached, else the first item, and null for an empty list. After
     * intializeIfNecessary the lists are newest first, so this is the newest item with a known
     * thumbnail. Each item checked before the hit that has no cached path queues a thumbnail task
     * through getThumbnailPath.
     */
    public LocalGalleryItem getAlbumItem(LocalGalleryAlbum album) {
        List<LocalGalleryItem> items = getItems(album);
        LocalGalleryItem firstNotEmptyPicture = null;

        if (items.isEmpty()) {
            return null;
        }
        for (LocalGalleryItem item : items) {
            String thumbnailPath = getThumbnailPath(item);
            if (thumbnailPath != null) {
                firstNotEmptyPicture = item;
                break;
            }
        }
        if (firstNotEmptyPicture == null) {
            firstNotEmptyPicture = items.get(0);
        }
        return firstNotEmptyPicture;
    }

    /**
     * Returns a new list, so callers can change it without touching the map; its order follows
     * HashMap iteration.
     */
    public List<LocalGalleryAlbum> getAlbums() {
        return new ArrayList<>(galleryItemsByAlbum.keySet());
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in the service, or
     * null for an album that is not a key.
     */
    public List<LocalGalleryItem> getItems(LocalGalleryAlbum album) {
        return galleryItemsByAlbum.get(album);
    }

    /**
     * Returns the cached path or null; a miss also queues generation, and once that task has
     * stored the path a later call returns it. Each miss queues its own task.
     */
    public String getThumbnailPath(LocalGalleryItem item) {
        // Before initialization, this returns null without queueing generation.
        if (thumbnailPaths == null) {
            return null;
        }
        String result = thumbnailPaths.get(item.id);
        if (result == null) {
            generateThumbnailByOS(item);
        }
        return result;
    }

    /**
     * Loads on the first call only; later calls return at once because galleryItemsByAlbum is no
     * longer null.
     */
    public void intializeIfNecessary() {
        if (galleryItemsByAlbum == null) {
            galleryAlbumsById = new HashMap<>();
            galleryItemsByAlbum = new HashMap<>();
            // Created before the thumbnail loaders, which put into it without checking for null.
            thumbnailPaths = new ConcurrentHashMap<>();
            loadImages();
            loadVideos();
            loadImageThumbnailPaths();
            loadVideoThumbnailPaths();
            // Sorting runs after both item passes so that each album's list is ordered once it is
            // complete.
            for (List<LocalGalleryItem> entry : galleryItemsByAlbum.values()) {
                // Negating compareTo orders by date descending: for dates 100 and 200 the
                // comparator gives 1 for (100, 200), so the 200 item comes first.
                Collections.sort(entry,
                        (left, right) -> -Long.valueOf(left.date).compareTo(Long.valueOf(right.date)));
            }
        }
    }

}
