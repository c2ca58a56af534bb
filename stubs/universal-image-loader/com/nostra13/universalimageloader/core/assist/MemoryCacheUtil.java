/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory-cache keys: the image URI, then the decoded size, so one URI can be cached at several
 * sizes.
 */
public final class MemoryCacheUtil {
    private static final String URI_AND_SIZE_SEPARATOR = "_";

    private MemoryCacheUtil() {
    }

    public static String generateKey(String imageUri, int width, int height) {
        return imageUri + URI_AND_SIZE_SEPARATOR + width + "x" + height;
    }

    /**
     * Every key of the cache that holds this URI, whatever its size.
     */
    public static List<String> findCacheKeysForImageUri(String imageUri, MemoryCacheAware<String, Bitmap> memoryCache) {
        final List<String> values = new ArrayList<String>();
        final String prefix = imageUri + URI_AND_SIZE_SEPARATOR;
        for (String key : memoryCache.keys()) {
            if (key.startsWith(prefix)) {
                values.add(key);
            }
        }
        return values;
    }
}
