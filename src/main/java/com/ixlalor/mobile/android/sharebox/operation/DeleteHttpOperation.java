/*
 * Sends a DELETE to the resource URL through the requester's checkAndRepeat and hands the
 * resulting request to the subclass's onSuccessResponse.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;

public abstract class DeleteHttpOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = -1375417222385082466L;

    public DeleteHttpOperation(final String resourceUrl) {
        super(resourceUrl);
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException {

        // Wrapped in a builder rather than built here, which leaves creating the request to
        // checkAndRepeat.
        final AdvHttpRequester.HttpRequestBuilder builder = () -> advHttpRequester.delete(resourceUrl, refresh);

        final HttpRequest http = advHttpRequester.checkAndRepeat(builder);
        // An abort set while the request ran yields null instead of the subclass result.
        if (isAborted()) {
            return null;
        }

        return onSuccessResponse(http);
    }

    /**
     * @param http
     *            the HTTP result
     * @return the execution result (maybe null)
     */
    protected abstract Object onSuccessResponse(final HttpRequest http);

}
