/*
 * Sends a PUT to the fixed path /account/device/ban with the given key set as the requester's
 * passphrase. It returns whether the response status was OK, or null if aborted.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;

public class SelfBanOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private final String mCryptoKey;

    public SelfBanOperation(String cryptoKey) {
        super("/account/device/ban");
        mCryptoKey = cryptoKey;

    }

    @Override
    public Object execute(boolean refresh) throws AdvHttpException {
        // The passphrase is set only around building the PUT and is reset to null right after, so
        // it does not stay on advHttpRequester for later requests.
        advHttpRequester.setPassphrase(mCryptoKey);
        final HttpRequest request = advHttpRequester.put(resourceUrl, refresh);
        advHttpRequester.setPassphrase(null);

        advHttpRequester.check(request);

        if (isAborted()) {
            return null;
        }

        // only return ok() flag
        return Boolean.valueOf(request.ok());
    }

}
