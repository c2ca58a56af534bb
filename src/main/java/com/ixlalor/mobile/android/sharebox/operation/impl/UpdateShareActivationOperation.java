/*
 * Turns a share on or off with a PUT that carries isEnabled under a share-activation media type,
 * and returns the response's ok flag.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

/** Update the activation status */
public class UpdateShareActivationOperation extends PutJsonHttpOperation {
    private static final long serialVersionUID = 6796557254742390202L;

    private static String CONTENT_TYPE = "application/vnd.sharebox.share.activation+json";

    private boolean isEnabled;

    public UpdateShareActivationOperation(String relativePath, boolean isEnabled) {
        super(relativePath);
        this.isEnabled = isEnabled;
    }

    @Override
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected String jsonBody() {
        try {
            // The flag is concatenated into a String, so the text true or false is passed to the
            // transformer rather than a Boolean.
            return beanJsonTransformer.transform(map("isEnabled", "" + isEnabled));
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming" + isEnabled + " into json", e);
        }
        return null;
    }

    @Override
    protected Object onSuccessResponse(HttpRequest request) {
        // Only the status matters here; the reply body is never read.
        return request.ok();
    }

}
