/*
 * Deletes a batch of items by posting their ids as JSON to the given delete URI, and returns the
 * ids the server sends back as a List of Integer.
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

/**
 * Post operation to delete items. The current implementation returns a list of item ids as a result if
 * {@link #start(boolean)} invocation is successful.
 * 
 * 
 */
public class DeleteItemsV2Operation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private Collection<Item> items;

    /** Default constructor */
    public DeleteItemsV2Operation(final String deleteUri, final Collection<Item> items) {
        super(deleteUri);
        // Only the items' ids are used, extracted when jsonBody builds the request.
        this.items = items;
    }

    @Override
    protected String jsonBody() {
        try {
            // The body is whatever ItemUtils.toItemIds returns for the collection, serialised by
            // the transformer rather than the full Item objects.
            return beanJsonTransformer.transform(ItemUtils.toItemIds(items));
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + items + " into json", e);
            // Failures are logged together with the whole collection and reported as a null body.
            return null;
        }
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        try {
            // The TypeToken fixes the expected reply to a JSON array of integers; any other shape
            // fails the transform and null is returned.
            return beanJsonTransformer.transform(response.body("UTF-8"), new TypeToken<List<Integer>>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item ids", e);
            return null;
        }
    }
}
