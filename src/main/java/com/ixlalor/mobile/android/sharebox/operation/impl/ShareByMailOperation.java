/*
 * Creates a mail share by POSTing the ShareByMailCreation bean as JSON and parsing the reply into
 * a Share bean. It does not override getContentType, so it uses whatever the POST base class
 * sends.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailCreation;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

/** Send a creation for mail sharing. */
public class ShareByMailOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;
    /**
     * Serialised whole as the request body; its toString appears in the warning when serialising
     * fails.
     */
    private ShareByMailCreation shareCreation;

    public ShareByMailOperation(String relativePath, ShareByMailCreation shareCreation) {
        super(relativePath);
        this.shareCreation = shareCreation;
    }

    @Override
    protected String jsonBody() {
        try {
            return beanJsonTransformer.transform(shareCreation);
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + shareCreation + " into json", e);
        }
        return null;
    }

    @Override
    protected Object onSuccessResponse(HttpRequest request) {
        final String json = request.body("UTF-8");
        try {
            // A JSON error is logged and null is returned, so callers must treat null as a failed
            // share.
            return beanJsonTransformer.transform(json, new TypeToken<Share>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to share", e);
            return null;
        }
    }
}
