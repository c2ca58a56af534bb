/*
 * POSTs to relativePath with an empty body and parses the JSON reply into a
 * LinkSharedFolderResult, returning null on abort or parse failure.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.LinkSharedFolderResult;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

public class LinkSharedFolderOperation extends PostJsonHttpOperation {

    public LinkSharedFolderOperation(String relativePath) {
        super(relativePath);
    }

    @Override
    protected String jsonBody() {
        // The operation holds no data beyond its path, so there is nothing to serialise.
        return "";
    }

    @Override
    protected LinkSharedFolderResult onSuccessResponse(HttpRequest request) {
        final String responseBody = request.body("UTF-8");

        // The body is read first and abort is checked after, so an abort during the read discards
        // the reply instead of parsing it.
        if (isAborted()) {
            return null;
        }

        try {
            return beanJsonTransformer.transform(responseBody, new TypeToken<LinkSharedFolderResult>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to link shared folder result", e);
            return null;
        }
    }
}
