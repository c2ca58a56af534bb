/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

/**
 * Unlimited disc cache: one file per key, named by the key's hash, in the given folder.
 */
public class BaseDiscCache implements DiscCacheAware {
    private final File cacheDir;

    public BaseDiscCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public File get(String key, Object userObject) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    @Override
    public void put(File file) {
        // No size limit, so there is nothing to record.
    }
}
