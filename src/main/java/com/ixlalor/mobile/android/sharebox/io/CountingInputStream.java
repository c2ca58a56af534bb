package com.ixlalor.mobile.android.sharebox.io;

import com.ixlalor.mobile.android.sharebox.operation.core.exception.CanceledOperationException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Count the number of bytes read from an {@link InputStream}.
 * 
 */
public class CountingInputStream extends FilterInputStream {

    private final ProgressionListener listener;
    private long total = 0;
    /**
     * Volatile so that abort() called from another thread is seen by the reading thread on its
     * next read.
     */
    private volatile boolean isAborted;

    /**
     * Create a new <tt>CountingInputStream</tt>.
     * 
     * @param in
     *            The input stream to count copied bytes.
     * @param listener
     *            The progression listener to notify.
     */
    public CountingInputStream(final InputStream in, final ProgressionListener listener) {
        super(in);
        this.listener = listener;
    }

    /**
     * Abort the current copy.
     */
    public void abort() {
        isAborted = true;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Checked before reading, so an abort takes effect at the next buffer rather than
        // mid-read.
        if (isAborted) {
            throw new CanceledOperationException();
        }
        final int read = super.read(buffer, byteOffset, byteCount);
        // read is -1 at end of stream
        if (read > 0) {
            total += read;
        }
        // Called on every read, including at end of stream, when the last total is reported again.
        listener.onProgress(total);
        return read;
    }

}
