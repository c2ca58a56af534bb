package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

import java.util.Collection;
import java.util.List;

/**
 * Post operation to get the current state of several items. The ids of the items are sent, and the
 * server answers with those items as it knows them.
 */
public class GetItemsInfoOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private Collection<Item> items;

    public GetItemsInfoOperation(final String relativePath, final Collection<Item> items) {
        super(relativePath);
        this.items = items;
    }

    @Override
    protected String jsonBody() {
        try {
            return beanJsonTransformer.transform(ItemUtils.toItemIds(items));
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + items + " into json", e);
            return null;
        }
    }

    /**
     * Returns the items with their creator filled in, or null when the answer cannot be parsed.
     */
    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        try {
            final List<Item> serverItems = beanJsonTransformer.transform(response.body("UTF-8"),
                    new TypeToken<List<Item>>() {
                    });
            for (final Item item : serverItems) {
                item.fillCreator();
            }
            return serverItems;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item list", e);
            return null;
        }
    }
}
