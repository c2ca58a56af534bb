/*
 * Reads the JSON answer of an album search into a List<Album> through the inherited transformer,
 * the anonymous TypeToken keeping the element type past erasure.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.Collections;
import java.util.List;

/** Search albums by name. */
public class SearchAlbumsOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 3443661465892231850L;

    public SearchAlbumsOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            return beanJsonTransformer.transform(content, new TypeToken<List<Album>>() {
            });
        } catch (final JsonTransformerException e) {
            // The error is only logged; the caller gets the empty list below and cannot tell a
            // failed parse from a search that matched nothing.
            ShareBoxLogger.e(this, "error while transforming json to album list", e);
            // As for GetAlbumsOperation, bad JSON gives an empty list.
            return Collections.emptyList();
        }
    }
}
