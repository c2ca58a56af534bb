/*
 * Checked exception that keeps the failure cause, which may be null, together with the HttpRequest
 * that failed, so callers can still inspect that request.
 */
package com.ixlalor.mobile.android.sharebox.http;

import com.github.kevinsawicki.http.HttpRequest;

public class AdvHttpException extends Exception {

    private static final long serialVersionUID = 4851264807024978569L;

    private final HttpRequest httpRequest;

    public AdvHttpException(Exception e, HttpRequest httpRequest) {
        super(e);
        this.httpRequest = httpRequest;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

}
