/*
 * Sends a PUT with the JSON from jsonBody as its body through checkAndRepeat and passes the
 * request to onSuccessResponse.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.http.HttpHeaderNames;

public abstract class PutJsonHttpOperation extends ReqJsonHttpOperation {

    private static final long serialVersionUID = -1375417222385082466L;

    protected PutJsonHttpOperation(final String resourceUrl) {
        super(resourceUrl);
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException {

        // Computed once outside the builder, so every request the builder creates sends the same
        // string.
        final String jsonBody = jsonBody();

        final AdvHttpRequester.HttpRequestBuilder builder = () -> {
            final HttpRequest put = advHttpRequester.put(resourceUrl, refresh);
            put.header(HttpHeaderNames.CONTENT_ENCODING, CHARSET);
            put.contentType(getContentType(), CHARSET);

            // A null body sends no data, so the PUT goes out with headers only.
            if (jsonBody != null) {
                // TODO test for inputStream ?
                put.send(jsonBody);
            }
            return put;
        };
        final HttpRequest put = advHttpRequester.checkAndRepeat(builder);

        // An abort set during the request makes the result null.
        if (isAborted()) {
            return null;
        }

        return onSuccessResponse(put);
    }

}
