package com.ixlalor.mobile.android.sharebox.model.bean;

import java.util.Collection;

/**
 * Request body for a link to the given items or albums.
 */
public class ShareByLinkCreation {

    public Collection<Integer> itemIds;
}
