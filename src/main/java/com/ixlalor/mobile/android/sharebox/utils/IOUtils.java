package com.ixlalor.mobile.android.sharebox.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes each non-null argument, ignoring the errors, e.g. in a finally block.
     */
    public static void closeQuietly(final Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException | RuntimeException e) {
                    // ignored: nothing more can be done with a stream that fails to close
                }
            }
        }
    }
}
