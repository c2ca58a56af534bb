package com.ixlalor.mobile.android.sharebox.model.bean;

import java.util.Collection;
import java.util.List;

/**
 * Request body for a share sent by mail to recipients.
 */
public class ShareByMailCreation {

    /**
     * Ids of the shared items, or of the shared albums.
     */
    public Collection<Integer> itemIds;

    public String msgTitle;

    public String msgBody;

    public List<ShareRecipient> shareRecipients;

    /**
     * True when the share is protected by password.
     */
    public boolean isSecured;

    /**
     * Null unless isSecured.
     */
    public String password;

    /**
     * True when the user wants a mail when recipients open the share.
     */
    public boolean notify;
}
