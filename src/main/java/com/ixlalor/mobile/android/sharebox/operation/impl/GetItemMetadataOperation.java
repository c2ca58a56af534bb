package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

/**
 * Get the metadata of one item: "item/{id}" asked as application/json (without Accept the same URL
 * gives the file content).
 */
public class GetItemMetadataOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetItemMetadataOperation(final String relativePath) {
        super(relativePath);
    }

    /**
     * Returns the item with its creator filled in, or null when the answer cannot be parsed.
     */
    @Override
    protected Item onSuccessResponse(final String content) {
        try {
            final Item item = beanJsonTransformer.transform(content, new TypeToken<Item>() {
            });
            item.fillCreator();
            return item;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item", e);
            return null;
        }
    }
}
