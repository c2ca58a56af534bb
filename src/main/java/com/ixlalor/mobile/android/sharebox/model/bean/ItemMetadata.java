package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Extra properties the server sends with an item. Neither persisted nor parcelled.
 */
public class ItemMetadata {

    /**
     * GPS position as "latitude,longitude", e.g. "48.8584,2.2945", or null.
     */
    public String coordinates;
}
