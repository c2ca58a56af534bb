/*
 * Fetches albums as JSON through the GET base class and turns the response body into a list of
 * Album beans.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.Collections;
import java.util.List;

public class GetAlbumsOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 3443661465892231850L;

    public GetAlbumsOperation(String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(String responseBody) {
        try {
            // The anonymous TypeToken subclass keeps the List<Album> element type at runtime so
            // Album objects are built; a parse error yields an empty list rather than null, so
            // callers can iterate the result directly.
            return beanJsonTransformer.transform(responseBody, new TypeToken<List<Album>>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to album list", e);
            return Collections.emptyList();
        }
    }
}
