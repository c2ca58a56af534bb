package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Public link created for shared items.
 */
public class ItemLink {

    public String url;
}
