package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.http.RestURI;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;

/**
 * Register the push (FCM) token of this device. The device is the one named by the X-DeviceId
 * header; the token goes in the X-Push-Token header, as for the share import. Returns whether the
 * server answered 200.
 */
public class RegisterForPushNotificationsOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private final String pushToken;

    public RegisterForPushNotificationsOperation(final String pushToken) {
        super(RestURI.DEVICE_URI);
        this.pushToken = pushToken;
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException {
        final AdvHttpRequester.HttpRequestBuilder builder = () -> {
            final HttpRequest request = advHttpRequester.put(resourceUrl, refresh);
            request.header("X-Push-Token", pushToken);
            return request;
        };
        final HttpRequest request = advHttpRequester.checkAndRepeat(builder);

        if (isAborted()) {
            return null;
        }

        // only return ok() flag
        return Boolean.valueOf(request.ok());
    }
}
