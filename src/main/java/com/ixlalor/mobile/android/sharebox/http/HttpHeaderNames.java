/*
 * Header names used by the HTTP layer; AdvHttpRequester sets the authorization, passphrase, device
 * id, language and cookie headers under these names.
 */
package com.ixlalor.mobile.android.sharebox.http;

public interface HttpHeaderNames {

    public final static String CONTENT_ENCODING = "Content-Encoding";

    public final static String CONTENT_DISPOSITION = "Content-Disposition";

    public final static String AUTHORIZATION = "Authorization";

    public final static String X_PASSPRHASE = "X-Passphrase";

    public final static String X_DEVICE_ID = "X-DeviceId";

    public final static String X_ERROR_CODE = "X-Error-code";

    public final static String COOKIE = "Cookie";

    public final static String HTTP_ACCEPT_LANGUAGE = "Accept-Language";
}
