package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

/**
 * Ask the server to send the share mail again to its recipients. The PUT on "/share/{shareId}" has
 * no body; its content type tells it apart from the other updates of a share.
 */
public class ResendShareOperation extends PutJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private static final String CONTENT_TYPE = "application/vnd.sharebox.share.resend+json";

    public ResendShareOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected String jsonBody() {
        return null;
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest request) {
        // Only the ok() flag is returned, and the response body is not read.
        return request.ok();
    }
}
