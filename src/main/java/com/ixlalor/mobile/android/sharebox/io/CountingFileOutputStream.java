package com.ixlalor.mobile.android.sharebox.io;

import com.ixlalor.mobile.android.sharebox.operation.core.exception.CanceledOperationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Count the number of bytes copied to a file.
 * 
 */
public class CountingFileOutputStream extends FileOutputStream {

    private final ProgressionListener listener;
    private long total = 0;
    /**
     * Volatile so that abort() called from another thread is seen by the writing thread on its
     * next write.
     */
    private volatile boolean isAborted;

    /**
     * Create a new <tt>CountingFileOutputStream</tt>.
     * 
     * @param file
     *            The output file.
     * @param listener
     *            The progression listener to notify.
     * @throws FileNotFoundException
     *             If the file cannot be created.
     */
    public CountingFileOutputStream(final File file, final ProgressionListener listener)
            throws FileNotFoundException {
        super(file);
        this.listener = listener;
    }

    /**
     * Abort the current copy.
     */
    public void abort() {
        isAborted = true;
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws IOException {
        // Checked before writing, so an abort stops the copy at the next buffer; bytes already
        // written stay in the file.
        if (isAborted) {
            throw new CanceledOperationException();
        }
        super.write(buffer, offset, count);
        // Counted only after the write returns, so a failed write adds nothing. Writes of 4096
        // then 100 bytes report 4096, then 4196.
        total += count;
        listener.onProgress(total);
    }

}
