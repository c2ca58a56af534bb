package com.ixlalor.mobile.android.sharebox.operation;

import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.DefaultOperationResultListener;

/**
 * Listener base for screens. A failure is first passed to
 * {@link #operationFailedDetailed(Operation, OperationException, ErrorCodeUtils.ErrorCode)} with the server error
 * code it carries, then to operationTerminated.
 *
 * @param <T>
 *            The type of the final result
 */
public abstract class BaseOperationResultListener<T> extends DefaultOperationResultListener<T> {

    @Override
    public void operationFailed(final Operation callingOperation, final OperationException exception) {
        operationFailedDetailed(callingOperation, exception, ErrorCodeUtils.getErrorCode(exception));
        super.operationFailed(callingOperation, exception);
    }

    /**
     * Called on failure with the error code read from the exception (UNKOWN when it carries none).
     */
    public void operationFailedDetailed(final Operation callingOperation, final OperationException exception,
            final ErrorCodeUtils.ErrorCode errorCode) {
        ShareBoxLogger.w(this, "operation " + callingOperation + " failed with " + errorCode, exception);
    }
}
