package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Fingerprint of a file known to the camera upload, exchanged with the server so that a file is
 * uploaded only once.
 */
public class ItemFingerprint {

    public String sha1;
}
