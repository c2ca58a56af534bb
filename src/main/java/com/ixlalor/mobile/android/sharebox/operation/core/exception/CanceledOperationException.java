/*
 * Unchecked exception whose only declared member is serialVersionUID.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.exception;

public class CanceledOperationException extends RuntimeException {

    private static final long serialVersionUID = -8482989291365634374L;

}
