package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemPropertiesCategory;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

/**
 * Get the properties of an item ("item/{id}") or of an album ("item/album/{id}"), grouped by
 * category. The same URLs give the metadata or the album items when asked as application/json, so
 * this asks for the properties media type.
 */
public class GetItemPropertiesOperation extends GetJsonHttpOperation {

    private static final String CONTENT_TYPE = "application/vnd.sharebox.properties+json";

    private static final long serialVersionUID = 6796557254742390202L;

    public GetItemPropertiesOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected String getAcceptContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            return beanJsonTransformer.transform(content, new TypeToken<ItemPropertiesCategory[]>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item properties", e);
            return null;
        }
    }
}
