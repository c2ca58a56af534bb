package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.List;

/** Get a list of items: the children, folders or path of an item, the items of an album or of a month. */
public class GetItemsOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetItemsOperation(final String relativePath) {
        super(relativePath);
    }

    /**
     * Returns the items with their creator filled in, or null when the answer cannot be parsed.
     */
    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            final List<Item> items = beanJsonTransformer.transform(content, new TypeToken<List<Item>>() {
            });
            for (final Item item : items) {
                item.fillCreator();
            }
            return items;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item list", e);
            return null;
        }
    }
}
