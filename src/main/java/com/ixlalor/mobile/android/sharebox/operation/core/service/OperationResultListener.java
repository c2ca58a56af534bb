package com.ixlalor.mobile.android.sharebox.operation.core.service;

import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

/**
 * Callbacks of an operation run by the {@link OperationExecutor}, delivered on the executor's
 * handler thread.
 *
 * @param <T>
 *            The type of the final result
 */
public interface OperationResultListener<T> {

    /**
     * The operation is about to start.
     */
    void operationStart(Operation callingOperation);

    /**
     * Progress reported by the operation, in the order of {@link ProgressHandler#progress(long, long)}.
     */
    void operationPostProgress(Operation callingOperation, Long total, Long progress);

    /**
     * The operation ended with a result, which may be null.
     */
    void operationFinished(Operation callingOperation, T result);

    /**
     * The operation was cancelled; no result or failure follows.
     */
    void operationCanceled(Operation callingOperation);

    /**
     * The operation failed.
     */
    void operationFailed(Operation callingOperation, OperationException exception);
}
