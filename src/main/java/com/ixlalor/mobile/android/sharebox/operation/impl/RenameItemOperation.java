/*
 * Renames an item with a PUT whose JSON body carries the new name under the key name, sent with a
 * rename-specific media type. The reply is parsed into the updated Item, which gets fillCreator
 * before it is returned.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

/** Rename an item */
public class RenameItemOperation extends PutJsonHttpOperation {
    private static final long serialVersionUID = 6796557254742390202L;

    /**
     * Returned by getContentType, replacing the content type the PUT base class would otherwise
     * send.
     */
    private static String CONTENT_TYPE = "application/vnd.sharebox.rename+json";

    private String newItemName;

    public RenameItemOperation(String relativePath, String newItemName) {
        super(relativePath);
        this.newItemName = newItemName;
    }

    @Override
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected String jsonBody() {
        try {
            // e.g. newItemName holiday gives a body pairing name with holiday; if serialising
            // fails, the warning is logged and null is returned as the body.
            return beanJsonTransformer.transform(map("name", newItemName));
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming" + newItemName + " into json", e);
        }
        return null;
    }

    @Override
    protected Item onSuccessResponse(HttpRequest request) {
        final String json = request.body("UTF-8");
        try {
            Item item = beanJsonTransformer.transform(json, new TypeToken<Item>() {
            });
            // The parsed item gets fillCreator before return, the same step MoveItemsOperationV2
            // applies to each item it returns.
            item.fillCreator();
            return item;
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item", e);
            return null;
        }
    }
}
