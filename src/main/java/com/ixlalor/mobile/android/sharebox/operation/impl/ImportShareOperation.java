/*
 * POSTs to relativePath with the push token in the X-Push-Token header and returns whether the
 * response status was OK, or null if the operation was aborted.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;

public class ImportShareOperation extends AbstractHttpOperation {
    private static final long serialVersionUID = 6796557254742390202L;

    private final String fcmToken;

    public ImportShareOperation(String relativePath, String fcmToken) {
        super(relativePath);
        this.fcmToken = fcmToken;
    }

    @Override
    public Object execute(boolean refresh) throws AdvHttpException {
        final HttpRequest request;

        request = advHttpRequester.post(resourceUrl, refresh);
        request.header("X-Push-Token", fcmToken);

        // Errors that post or check raise as AdvHttpException leave execute to the caller instead
        // of becoming a FALSE result.
        advHttpRequester.check(request);

        if (isAborted()) {
            return null;
        }

        // only return ok() flag
        return Boolean.valueOf(request.ok());
    }
}
