/*
 * Sends a POST whose body is the JSON string from jsonBody, with the content type from
 * getContentType, both inherited from ReqJsonHttpOperation, then passes the request to
 * onSuccessResponse.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.HttpHeaderNames;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public abstract class PostJsonHttpOperation extends ReqJsonHttpOperation {

    private static final long serialVersionUID = -1375417222385082466L;

    protected PostJsonHttpOperation(final String resourceUrl) {
        super(resourceUrl);
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException {
        // Unlike the GET, PUT and DELETE operations, this request is built once and checked with
        // check rather than checkAndRepeat.
        final HttpRequest post = advHttpRequester.post(resourceUrl, refresh);

        post.header(HttpHeaderNames.CONTENT_ENCODING, CHARSET);
        post.contentType(getContentType(), CHARSET);

        final String jsonBody = jsonBody();

        // Logs the request, its headers and the body before sending, so headers must be set first
        // to appear in the log.
        ShareBoxLogger.d(this, "HTTP " + post);
        ShareBoxLogger.d(this, post.getConnection().getRequestProperties().toString());
        ShareBoxLogger.d(this, jsonBody);

        post.send(jsonBody);
        advHttpRequester.check(post);

        if (isAborted()) {
            return null;
        }
        return onSuccessResponse(post);
    }

}
