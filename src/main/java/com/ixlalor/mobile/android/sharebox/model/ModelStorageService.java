package com.ixlalor.mobile.android.sharebox.model;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;

/**
 * Model storage utilities. Encapsulate logic to create and retrieve Models local objects. Not dependent to application
 * context.
 */
public class ModelStorageService {

    /**
     * Resolves every cache and temp path; this class only decides which of those paths to remove.
     */
    private final PathService pathService;

    /**
     * Construct storage utilities.
     */
    public ModelStorageService(final PathService pathService) {
        this.pathService = pathService;
    }

    /**
     * Delete a file item in the private cache including related thumbnails if any. Will delete all cached data for
     * this item.
     * 
     * @param item
     *            The item to delete (must not be a directory)
     * @param deletePreviews
     *            Delete preview files (thumbnail and preview)
     */
    public void deleteFileItem(final Item item, final boolean deletePreviews) {
        // Directories return at once, so nothing is deleted for them, previews included.
        if (item.isDir) {
            // Items only.
            return;
        }
        // Delete the item.
        if (item.id != null) {
            // Synced item...
            final File cachedFile = pathService.getPrivateCacheItemDir(item);
            // Reached only when item.id is set; an item without a server id goes straight to the
            // preview cleanup.
            if (cachedFile != null && cachedFile.exists()) {
                ShareBoxLogger.d(this, "delete item dir " + cachedFile);
                FileUtils.delete(cachedFile);
            }
        }
        // Runs whether or not item.id is set. Each of the three files is checked on its own, so a
        // missing thumbnail does not stop the others from being removed.
        if (deletePreviews) {
            // Delete associated thumbnails.
            final File thumbnailFile = pathService.getPrivateTempThumbnailFile(item);
            if (thumbnailFile != null && thumbnailFile.exists()) {
                ShareBoxLogger.d(this, "delete item temp thumbnailFile " + thumbnailFile);
                thumbnailFile.delete();
            }
            final File mediumThumbnailFile = pathService.getPrivateTempMediumThumbnailFile(item);
            if (mediumThumbnailFile != null && mediumThumbnailFile.exists()) {
                ShareBoxLogger.d(this, "delete item temp medium thumbnailFile " + mediumThumbnailFile);
                mediumThumbnailFile.delete();
            }
            final File previewFile = pathService.getPrivateTempPreviewFile(item);
            if (previewFile != null && previewFile.exists()) {
                ShareBoxLogger.d(this, "delete item temp preview thumbnailFile " + previewFile);
                previewFile.delete();
            }
        }
    }

    /**
     * Delete a file item in the private cache including related thumbnails if any. Will delete all cached data for this
     * item.
     * 
     * @param item
     *            the item to delete (must not be a directory)
     */
    public void deleteFileItem(final Item item) {
        // Always removes the previews as well as the cached item.
        deleteFileItem(item, true);
    }

    /**
     * Rename the cached item.
     */
    public void renameItem(final Item item, final String oldName) {
        final File oldFile = pathService.getPrivateCacheItemFile(item, oldName);
        final File renamedFile = pathService.getPrivateCacheItemFile(item);
        oldFile.renameTo(renamedFile);
    }

}
