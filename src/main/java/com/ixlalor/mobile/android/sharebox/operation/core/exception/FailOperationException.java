/*
 * Failure carrying the HTTP status, the server's error-code header and the response body, built by
 * HttpOperation.start for error responses that are not mapped to a fatal type.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.exception;

public class FailOperationException extends OperationException {

    private static final long serialVersionUID = -8369537154046265744L;

    private int mHttpCode;

    private String mErrorCode;

    private String mContent;

    /**
     * Leaves content null.
     */
    public FailOperationException(final int httpCode, final String errorCode) {
        this(httpCode, errorCode, null);
    }

    /**
     * The message joins status and code, so 500 with a null code gives "operation failed
     * 500/null".
     */
    public FailOperationException(final int httpCode, final String errorCode, final String content) {
        super("operation failed " + httpCode + "/" + errorCode);
        mHttpCode = httpCode;
        mErrorCode = errorCode;
        mContent = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return the httpCode
     */
    public int getHttpCode() {
        return mHttpCode;
    }

}
