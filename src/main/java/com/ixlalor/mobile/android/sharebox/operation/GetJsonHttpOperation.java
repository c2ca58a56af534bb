/*
 * Performs a GET that asks for JSON in UTF-8, reads the whole response body as a string and passes
 * it to the subclass's onSuccessResponse.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;

public abstract class GetJsonHttpOperation extends AbstractHttpOperation {

    private static final String CONTENT_TYPE = "application/json";

    private static final long serialVersionUID = -1375417222385082466L;

    protected GetJsonHttpOperation(final String resourceUrl) {
        super(resourceUrl);
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException {

        // The Accept and Accept-Charset headers are set inside the builder, so every request it
        // produces carries them.
        final AdvHttpRequester.HttpRequestBuilder builder = () -> {
            final HttpRequest get = advHttpRequester.get(resourceUrl, refresh);
            get.accept(getAcceptContentType());
            get.acceptCharset(CHARSET);
            return get;
        };
        final HttpRequest get = advHttpRequester.checkAndRepeat(builder);

        // The body is read before the abort check, so an aborted operation still waits for the
        // download and then discards it by returning null.
        final String content = get.body(CHARSET);
        if (isAborted()) {
            return null;
        }

        return onSuccessResponse(content);

    }

    /**
     * Subclasses may override this to ask for another media type; the body is still decoded as
     * UTF-8.
     */
    protected String getAcceptContentType() {
        return CONTENT_TYPE;
    }

    /**
     * @param content
     *            the JSON result
     * @return the execution result (maybe null)
     */
    protected abstract Object onSuccessResponse(final String content);

}
