package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Answer of the server when a shared folder is linked to the account. Nothing of it is read.
 */
public class LinkSharedFolderResult {
}
