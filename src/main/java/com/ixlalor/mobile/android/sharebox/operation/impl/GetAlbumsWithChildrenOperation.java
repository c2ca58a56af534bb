package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.List;

/**
 * Get every album with its items filled in, for the gallery sync. A body that cannot be parsed
 * gives a null result.
 */
public class GetAlbumsWithChildrenOperation extends GetJsonHttpOperation {

    // Same URL as GetAlbumsOperation ("item/album"); this media type asks for the albums with their items.
    private static final String CONTENT_TYPE = "application/vnd.sharebox.albums.children+json";

    private static final long serialVersionUID = 6796557254742390202L;

    public GetAlbumsWithChildrenOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected String getAcceptContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            final List<Album> albums = beanJsonTransformer.transform(content, new TypeToken<List<Album>>() {
            });
            for (final Album album : albums) {
                if (album.items != null) {
                    for (final Item item : album.items) {
                        item.fillCreator();
                    }
                }
            }
            return albums;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to album list", e);
            return null;
        }
    }
}
