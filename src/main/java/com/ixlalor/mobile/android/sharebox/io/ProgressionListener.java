package com.ixlalor.mobile.android.sharebox.io;

/**
 * Told the running count of bytes that a counting stream has moved.
 */
public interface ProgressionListener {

    void onProgress(long count);
}
