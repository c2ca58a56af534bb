package com.ixlalor.mobile.android.sharebox.operation.core;

import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;

import java.io.Serializable;

/**
 * Serializable, so implementations and their non-transient fields must also be serializable.
 */
public interface Operation extends Serializable {

    /**
     * @return the operation identifier
     */
    int getOperationId();

    /**
     * @return the operation tag
     */
    String getTag();

    /**
     * HTTP implementations use this for logging and error reports.
     */
    String getResourceUrl();

    /**
     * Implementations check this after the request completes and return null instead of a result.
     */
    boolean isAborted();

    /**
     * Start the operation
     * 
     * @param refresh
     *            true to get the update version of the content, false to get the cached result
     * @return the operation result
     */
    Object start(boolean refresh) throws FailOperationException, FatalOperationException;

    /**
     * Abort the operation
     */
    void abort();

    /**
     * Set the operation identifier
     * 
     * @param opId
     *            the operation identifier
     */
    void setOperationId(int opId);

    /**
     * Set the progress handler
     * 
     * @param progressHandler
     *            the progress handler
     */
    void setProgressOperationHandler(ProgressHandler progressHandler);

    /**
     * HttpOperation includes the tag in logs and toString only, not in equals.
     */
    void setTag(String tag);
}
