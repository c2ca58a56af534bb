package com.ixlalor.mobile.android.sharebox.operation.core.service;

/**
 * Receives the progress of a running operation, for example the bytes of a transfer.
 */
public interface ProgressHandler {

    /**
     * @param total
     *            the amount to reach (-1 when unknown)
     * @param progress
     *            the amount done so far
     */
    void progress(long total, long progress);
}
