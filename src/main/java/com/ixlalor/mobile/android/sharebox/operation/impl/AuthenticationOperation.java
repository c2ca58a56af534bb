/*
 * Checks credentials against a site URL by sending an authenticated GET and reports whether the
 * operation was still active once the request completed.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;

import java.io.Serializable;

public class AuthenticationOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = 3443661465892231850L;

    private final String mAccessToken;
    private final String mCryptoKey;

    public AuthenticationOperation(String siteUrl, String accessToken, String cryptoKey) {
        super(siteUrl);
        mAccessToken = accessToken;
        mCryptoKey = cryptoKey;
    }

    @Override
    public Serializable execute(boolean refresh) throws AdvHttpException {
        // create builder
        final AdvHttpRequester.HttpRequestBuilder builder = () -> {
            // Creates a new GET on each invocation and attaches the access token and crypto key
            // before returning it to the requester.
            final HttpRequest request = advHttpRequester.get(resourceUrl, refresh);
            AdvHttpRequester.configureAuth(request, mAccessToken, mCryptoKey);
            return request;
        };

        // The response itself is not inspected: an AdvHttpException propagates, otherwise the
        // result is true unless the operation was aborted.
        advHttpRequester.checkAndRepeat(builder);
        return !isAborted();
    }
}
