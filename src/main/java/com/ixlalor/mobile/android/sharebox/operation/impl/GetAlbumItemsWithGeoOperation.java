package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.ixlalor.mobile.android.sharebox.http.RestURI;

/** Get the gallery items that carry coordinates in their properties. */
public class GetAlbumItemsWithGeoOperation extends GetItemsOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetAlbumItemsWithGeoOperation() {
        super(RestURI.ITEMS_WITH_GEO);
    }
}
