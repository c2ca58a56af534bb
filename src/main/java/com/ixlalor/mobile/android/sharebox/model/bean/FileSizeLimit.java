package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Largest upload allowed, in bytes, for files with one of the given extensions.
 */
public class FileSizeLimit {

    /**
     * Lower-case extensions without the dot, e.g. "mp4".
     */
    public String[] extensions;

    public long maxFileSize;
}
