/*
 * Moves items under a new parent by POSTing the destination id together with the ids of the items.
 * The reply is parsed into Item beans, and fillCreator runs on each one before the collection is
 * returned. Null comes back when either conversion fails.
 */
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

public class MoveItemsOperationV2 extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    /**
     * Id of the parent the items go into; sent as the destination value.
     */
    private long newParentItemId;

    /** The items to move */
    private Collection<Item> items;

    public MoveItemsOperationV2(String relativePath, Collection<Item> items, long newParentItemId) {
        super(relativePath);
        this.newParentItemId = newParentItemId;
        this.items = items;
    }

    @Override
    protected String jsonBody() {
        try {
            // destination is paired with the parent id, e.g. 42, and items with the ids
            // ItemUtils.toItemIds takes from the collection, so only ids go to the server, not
            // whole item beans.
            return beanJsonTransformer.transform(map("destination", Long.valueOf(newParentItemId), "items",
                    ItemUtils.toItemIds(items)));
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + items + " into json", e);
        }
        return null;
    }

    @Override
    protected Object onSuccessResponse(HttpRequest request) {
        final String json = request.body("UTF-8");
        try {
            Collection<Item> collection = beanJsonTransformer.transform(json, new TypeToken<List<Item>>() {
            });
            // Each parsed item gets fillCreator before the collection is handed back, so callers
            // receive items with that step already done.
            for (Item item : collection) {
                item.fillCreator();
            }
            return collection;
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item ids", e);
            return null;
        }
    }
}
