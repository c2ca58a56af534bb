/*
 * Creates a folder by posting its name as JSON to the parent folder's URI, then parses the server
 * reply into the new Item, which becomes the operation result.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

/**
 * Post operation to create a folder. The current implementation returns the created {@link Item} as a result if
 * {@link #start(boolean)} invocation is successful.
 * 
 * 
 */
public class CreateFolderOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private String name;

    /** Default constructor */
    public CreateFolderOperation(final String parentUri, final String name) {
        // The parent URI is the request target; the folder name travels only in the body.
        super(parentUri);
        this.name = name;
    }

    @Override
    protected String jsonBody() {
        try {
            // Body is a single-field object keyed "name".
            return beanJsonTransformer.transform(map(new String[] { "name", name }));
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + name + " into json", e);
            // Logged and reported as null rather than thrown.
            return null;
        }
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        try {
            // The reply is decoded as UTF-8 and mapped onto Item through the TypeToken; a
            // malformed reply yields null instead of an exception.
            return beanJsonTransformer.transform(response.body("UTF-8"), new TypeToken<Item>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item", e);
            return null;
        }
    }
}
