package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Kind of a share, as the server names it: by link or by mail, of items or of an album.
 */
public enum ShareType {
    DIRECT_LINK,
    DIRECT_LINK_ALBUM,
    MAIL,
    MAIL_ALBUM
}
