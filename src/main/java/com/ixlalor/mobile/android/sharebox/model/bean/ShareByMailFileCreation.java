package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Mail share of files or albums, which may let recipients add files.
 */
public class ShareByMailFileCreation extends ShareByMailCreation {

    /**
     * What the ids of a mail share designate.
     */
    public enum ShareByMailCreationType {
        ALBUM,
        ITEM
    }

    /**
     * True when recipients may add files to the shared folder.
     */
    public boolean isWritable;
}
