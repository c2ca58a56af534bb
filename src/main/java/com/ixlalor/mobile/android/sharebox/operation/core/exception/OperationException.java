package com.ixlalor.mobile.android.sharebox.operation.core.exception;

/**
 * Base of the failures an operation reports: {@link FailOperationException} for a server answer
 * other than 2xx, {@link FatalOperationException} for network, token or internal errors.
 */
public class OperationException extends Exception {

    private static final long serialVersionUID = -2707480622425563612L;

    public OperationException(final String message) {
        super(message);
    }

    public OperationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
