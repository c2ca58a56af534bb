/*
 * Downloads a resource with a GET and copies its bytes into a caller-supplied OutputStream,
 * returning TRUE for a full copy and FALSE when aborted or cancelled. Both the operation's abort
 * flag and an optional CancellationSignal are checked for every chunk, and the output stream is
 * closed on both the normal and the error path.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import android.os.CancellationSignal;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Operation to download a file from the ContentProvider. The current implementation returns a {@link Boolean} as a
 * result if {@link #start(boolean)} invocation is successful.
 * 
 * 
 */
public class DownloadItemFromProviderOperation extends AbstractHttpOperation {

    /**
     * Each read fills at most 8192 bytes, so a 20000-byte body needs at least three reads.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final long serialVersionUID = -7179436664938496475L;

    private OutputStream outputStream;

    private final CancellationSignal cancellationSignal;

    /**
     * Default constructor
     */
    public DownloadItemFromProviderOperation(final String uri, final OutputStream outputStream,
            final CancellationSignal cancellationSignal) {
        super(uri);
        this.outputStream = outputStream;
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public Object execute(final boolean refresh) throws AdvHttpException, IOException {

        final AdvHttpRequester.HttpRequestBuilder builder = () -> advHttpRequester.get(resourceUrl, refresh);
        // An abort during the request is caught here, before anything is written to the output.
        final HttpRequest response = advHttpRequester.checkAndRepeat(builder);

        if (isAborted()) {
            return Boolean.FALSE;
        }

        try {
            final InputStream responseInputStream = response.stream();

            final byte[] data = new byte[DEFAULT_BUFFER_SIZE];
            int len;
            while (-1 != (len = responseInputStream.read(data))) {
                ShareBoxLogger.v(this, "downloading ... " + len + " bytes");
                // Checked after each read and before writing, so the chunk just read is dropped;
                // abort() sets the flag that makes the final result FALSE.
                if (null != cancellationSignal && cancellationSignal.isCanceled()) {
                    ShareBoxLogger.d(this, "download item from provider cancelled");
                    abort();
                    break;
                } else if (!isAborted()) {
                    outputStream.write(data, 0, len);
                } else {
                    ShareBoxLogger.d(this, "download item from provider aborted");
                    break;
                }
            }
        } catch (final Throwable e) {
            // Any failure while streaming closes the output quietly; it is rethrown only when the
            // operation was not aborted, since a failure after an abort is reported as FALSE.
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (final Exception closeException) {
                // quiet
            }
            // errors caused by an abort are not reported
            if (!isAborted()) {
                throw e;
            }
            return Boolean.FALSE;
        }

        try {
            if (null != outputStream) {
                outputStream.close();
            }
        } catch (final Exception e) {
            // quiet
        }

        // A break out of the loop also ends up here, so the abort flag alone decides the result.
        return isAborted() ? Boolean.FALSE : Boolean.TRUE;
    }

}
