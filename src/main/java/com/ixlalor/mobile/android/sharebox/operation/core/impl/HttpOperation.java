/*
 * Runs a subclass's execute through start and turns its exceptions into FailOperationException or
 * FatalOperationException, or rethrows them, logging each one with the URL and tag. An operation's
 * identity for equals and hashCode is its numeric id alone. Abort only sets a flag, and the
 * execute implementations poll isAborted after their request completes and return null when it is
 * set. The id and tag are volatile and the abort flag atomic, so another thread can set them while
 * the operation runs.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.HttpHeaderNames;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException.FatalErrorType;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.service.oauth.RefreshTokenException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Content retrieval for URL.
 * 
 */
public abstract class HttpOperation implements Operation {

    private static final long serialVersionUID = 8801149280756531062L;

    private volatile int mId;

    private volatile String mTag;

    private final AtomicBoolean mAborted = new AtomicBoolean();

    public void abort() {
        mAborted.set(true);
    }

    private void logRequestException(final Exception e) {
        final String msg = "Exception while performing web request: \n" + " --> URL=" + getResourceUrl() + " ; \n" +
                " --> TAG=" + getTag();

        ShareBoxLogger.e(this, msg, e);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Compares only mId, so two operations of different classes or URLs with the same id are
        // equal; hashCode follows the same rule.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof HttpOperation)) {
            return false;
        }
        final HttpOperation other = (HttpOperation) obj;
        if (mId != other.mId) {
            return false;
        }
        return true;
    }

    public int getOperationId() {
        return mId;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return mTag;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 5 this gives 31 + 5 = 36.
        result = prime * result + mId;
        return result;
    }

    public boolean isAborted() {
        return mAborted.get();
    }

    public void setOperationId(final int id) {
        mId = id;
    }

    /**
     * Subclasses that report progress override this; here the handler is discarded.
     */
    @Override
    public void setProgressOperationHandler(final ProgressHandler progressHandler) {
        // no-op by default
    }

    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(final String tag) {
        mTag = tag;
    }

    public Object start(final boolean refresh) throws FailOperationException, FatalOperationException {

        try {
            return execute(refresh);
        } catch (final RefreshTokenException e) {
            // Token refresh failures get their own conversion and skip the status-code mapping
            // below.
            logRequestException(e);
            throw e.toOperationException();
        } catch (final AdvHttpException e) {
            logRequestException(e);

            final HttpRequest http = e.getHttpRequest();

            // If the status can't be read, the failure is reported as UNKNOWN instead of a
            // status-based error.
            int code = 0;
            try {
                code = http.code();
            } catch (final HttpRequest.HttpRequestException hre) {
                throw new FatalOperationException(e, FatalErrorType.UNKNOWN);
            }

            final String errorCode = http.header(HttpHeaderNames.X_ERROR_CODE);

            // A body that can't be read is replaced by the exception message, so the Fail
            // exception still carries some text.
            String content = null;
            try {
                content = http.body(AbstractHttpOperation.CHARSET);
            } catch (final Throwable t) {
                content = t.getMessage();
                ShareBoxLogger.w(this, "body thrown an exception");
            }

            // 404 maps to NOT_FOUND and 403 to FORBIDDEN; other codes, and a 401 with an error
            // code other than the one checked below, end as FailOperationException.
            if (code == 404) {
                throw new FatalOperationException(e, FatalErrorType.NOT_FOUND);
            } else if (code == 401) {
                if (errorCode == null) {
                    // A 401 without error code is retried once with refresh true; if that run
                    // again gets one, refresh is already true and TOKEN_INVALID is thrown, so the
                    // recursion stops after one retry.
                    if (refresh) {
                        throw new FatalOperationException(FatalErrorType.TOKEN_INVALID);
                    }

                    // Re-try execution with refresh true (refresh token)
                    return start(true);
                } else {
                    if ("00217".equals(errorCode)) {
                        // server error code for an invalid token
                        throw new FatalOperationException(FatalErrorType.TOKEN_INVALID);
                    }
                }
            } else if (code == 403) {
                throw new FatalOperationException(FatalErrorType.FORBIDDEN);
            }

            throw new FailOperationException(code, errorCode, content);
        } catch (final SocketTimeoutException e) {
            // This catch must come before the IOException one, since SocketTimeoutException is its
            // subclass and a later catch would not compile.
            logRequestException(e);
            throw new FatalOperationException(e, FatalErrorType.TIME_OUT);
        } catch (IOException | HttpRequest.HttpRequestException e) {
            logRequestException(e);
            throw new FatalOperationException(e, FatalErrorType.UNKNOWN);
        } catch (final RuntimeException e) {
            // Unchecked errors are logged, the URL is attached as a Crashlytics custom key, and
            // the exception propagates unchanged.
            logRequestException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("resource_url", getResourceUrl());
            throw e;
        } catch (final Exception e) {
            // Any other exception is logged and rethrown as is.
            logRequestException(e);
            throw e;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "HttpOperation{" + "mId=" + mId + ", mTag='" + mTag + '\'' + ", resourceUrl=" + getResourceUrl() + '}';
    }

    /**
     * Does the request; an AdvHttpException from it is mapped by start using the status,
     * error-code header and body of its request.
     */
    protected abstract Object execute(boolean refresh) throws AdvHttpException, IOException;

}
