package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * Base of the requests that send a JSON body (POST and PUT). Subclasses give the body, may name
 * another media type for it, and turn the checked response into the result.
 */
public abstract class ReqJsonHttpOperation extends AbstractHttpOperation {

    private static final String CONTENT_TYPE = "application/json";

    private static final long serialVersionUID = -4630520129716125848L;

    protected ReqJsonHttpOperation(final String resourceUrl) {
        super(resourceUrl);
    }

    /**
     * Media type of the body, sent with the UTF-8 charset. The default is application/json.
     */
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * @return the JSON body to send, or null when it cannot be built
     */
    protected abstract String jsonBody();

    /**
     * @param request
     *            the request, whose status has been checked
     * @return the execution result (maybe null)
     */
    protected abstract Object onSuccessResponse(final HttpRequest request);

}
