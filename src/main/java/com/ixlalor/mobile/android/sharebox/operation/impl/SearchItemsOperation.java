/*
 * Parses a search answer into one SearchItemsResult, then runs fillCreator on every item of both
 * its lists, found items and parents, so callers get items prepared as GetItemsOperation prepares
 * them.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.SearchItemsResult;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

/**
 * Search items by name. The result holds the items found and their parents; a body that cannot be
 * parsed gives a null result.
 */
public class SearchItemsOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public SearchItemsOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            final SearchItemsResult result = beanJsonTransformer.transform(content,
                    new TypeToken<SearchItemsResult>() {
                    });
            // Either list may be null after parsing, so each is checked on its own; a result with
            // items but no parents still has its items filled.
            if (result.items != null) {
                for (final Item item : result.items) {
                    item.fillCreator();
                }
            }
            if (result.parents != null) {
                for (final Item item : result.parents) {
                    item.fillCreator();
                }
            }
            // The result is returned even when both lists are null.
            return result;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to search result", e);
            return null;
        }
    }
}
