/*
 * Fatal failure tagged with a FatalErrorType, which HttpOperation.start picks from the HTTP status
 * or from the kind of exception.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.exception;

/**
 * Fatal error (network error, internal error, ...)
 */
public class FatalOperationException extends OperationException {

    public enum FatalErrorType {

        NO_INTERNET_ACCESS, UNKNOWN, FORBIDDEN, TIME_OUT, NOT_FOUND, TOKEN_INVALID, NOT_AUTHENTICATED
    }

    private static final long serialVersionUID = 8363739547585274780L;

    /**
     * Never reassigned after construction.
     */
    private FatalErrorType errorType;

    /**
     * No cause is attached; the message is "fatal operation " followed by the type name.
     */
    public FatalOperationException(final FatalErrorType errorType) {
        this(null, errorType);
    }

    public FatalOperationException(final Exception e, final FatalErrorType errorType) {
        super("fatal operation " + errorType, e);
        this.errorType = errorType;
    }

    public FatalErrorType getErrorType() {
        return errorType;
    }

}
