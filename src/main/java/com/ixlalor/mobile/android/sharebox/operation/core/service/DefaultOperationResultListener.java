package com.ixlalor.mobile.android.sharebox.operation.core.service;

import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

/**
 * A default implementation of the {@link OperationResultListener} interface. Provide empty implementation of 'start'
 * and 'progress' callbacks to the listener. In addition, the 'operationTerminated' call is post on 'abort', 'failed'
 * and 'finished' callback.
 * 
 * 
 * @param <T>
 *            The type of the final result
 */
public abstract class DefaultOperationResultListener<T> implements OperationResultListener<T> {

    /**
     * Cancel, failure and finish all funnel into operationTerminated, so a subclass that overrides
     * one of these without calling super skips that shared hook for that outcome.
     */
    @Override
    public void operationCanceled(final Operation callingOperation) {
        operationTerminated(callingOperation);
    }

    @Override
    public void operationFailed(final Operation callingOperation, final OperationException exception) {
        operationTerminated(callingOperation);
    }

    @Override
    public void operationFinished(final Operation callingOperation, final T result) {
        operationTerminated(callingOperation);
    }

    /**
     * Progress and start do nothing here, so subclasses only implement the callbacks they care
     * about.
     */
    @Override
    public void operationPostProgress(final Operation callingOperation, final Long latest, final Long total) {
        // nothing

    }

    @Override
    public void operationStart(Operation callingOperation) {
        // nothing
    }

    /**
     * Called when the operation is canceled, failed or finish.
     * 
     * @param callingOperation
     *            The Operation that is finished.
     */
    public void operationTerminated(final Operation callingOperation) {
        // nothing

    }
}
