/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

/**
 * Disc cache: maps an image URI, with the user object given to the load, to the file that holds it.
 */
public interface DiscCacheAware {

    /**
     * Returns the file for this key; the loader downloads into it when it does not exist yet.
     */
    File get(String key, Object userObject);

    /**
     * Called once the loader has written a downloaded image into a file returned by get().
     */
    void put(File file);
}
