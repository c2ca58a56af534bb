package com.ixlalor.mobile.android.sharebox.operation.core.service;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An Operation Executor uses a single thread pool, ordered by priority, to execute REST {@link Operation}s in the
 * background. The {@link OperationExecutor} is also in charge to managed the {@link Operation} unique id that is used
 * by all commands that can cancel an {@link Operation}. An Operation Result Listener performs callbacks through a
 * {@link Handler} created with the executor, making easier to update ui during operation.
 */
public class OperationExecutor {

    /**
     * Runnable executing an operation and posting the listener callbacks through the handler.
     */
    private class OperationRunnable implements Runnable, Comparable<OperationRunnable>, ProgressHandler {
        /**
         * The result listener is read and cleared only while holding lock, on both the worker
         * thread and the handler thread.
         */
        private final Operation operation;
        private OperationResultListener<?> resultListener;
        private final short priority;
        private final Object lock;

        public OperationRunnable(final Operation operation, final OperationResultListener<?> resultListener,
                final short priority) {
            super();
            this.operation = operation;
            this.resultListener = resultListener;
            this.priority = priority;
            this.lock = new Object();
        }

        private void notifyCancelled() {
            synchronized (lock) {
                if (null == resultListener) {
                    return;
                }

                // The cancel callback is posted like the others, so it runs on the handler thread
                // after any callbacks posted before it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OperationResultListener<?> listener;
                        synchronized (lock) {
                            listener = resultListener;
                            if (null == listener) {
                                return;
                            }
                            // Clearing the listener before calling it ensures operationCanceled is
                            // delivered at most once. Start, progress and failure callbacks that
                            // run after this see null and do nothing.
                            resultListener = null;
                        }
                        ShareBoxLogger.d(this, "call operationCanceled on listener @" + listener.hashCode());
                        listener.operationCanceled(operation);
                    }
                });
            }
        }

        private void notifyError(final OperationException exception) {
            synchronized (lock) {
                // A failure reported after an abort is dropped, so a cancelled operation only ever
                // reports operationCanceled.
                if (operation.isAborted() || null == resultListener) {
                    // throw away result!
                    runnableMap.remove(operation.getOperationId());
                    return;
                }
                // A null exception posts nothing, so the listener gets no failure callback in that
                // case.
                if (exception != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final OperationResultListener<?> listener;
                            synchronized (lock) {
                                // remove from running operation.
                                runnableMap.remove(operation.getOperationId());
                                listener = resultListener;
                                if (null == listener) {
                                    return;
                                }
                            }
                            ShareBoxLogger.d(this, "call operationFailed on listener @" + listener.hashCode());

                            listener.operationFailed(operation, exception);
                        }
                    });
                }
            }
        }

        private void notifyStart() {
            synchronized (lock) {
                if (null == resultListener) {
                    return;
                }

                // Start is posted before the operation runs, so the handler thread delivers it
                // ahead of any progress or result callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OperationResultListener<?> listener;
                        synchronized (lock) {
                            listener = resultListener;
                            if (null == listener) {
                                return;
                            }
                        }
                        ShareBoxLogger.d(this, "call operationStart on listener @" + listener.hashCode());
                        listener.operationStart(operation);
                    }
                });
            }
        }

        /**
         * Called by operationRunnable when a positive result is received from operation execution.
         * 
         * @param result
         *            The result object which can be casted accordingly to listener expected object. no checked of type
         *            compatibilty to save time.
         */
        private void sendResult(final Object result) {
            synchronized (lock) {
                if (operation.isAborted() || null == resultListener) {
                    // throw away result!
                    runnableMap.remove(operation.getOperationId());
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OperationResultListener<?> listener;
                        synchronized (lock) {
                            // remove from running operation.
                            runnableMap.remove(operation.getOperationId());
                            listener = resultListener;
                            // check that it was note abort while posting
                            if (operation.isAborted() || null == listener) {
                                // throw away result!
                                return;
                            }
                        }
                        ShareBoxLogger.d(this, "call operationFinished on listener @" + listener.hashCode());

                        // cast is not checked to gain performance and
                        // flexibility
                        // in listener
                        ((OperationResultListener<Object>) listener).operationFinished(operation, result);
                    }
                });
            }
        }

        /**
         * The abort flag is set before the cancel callback is queued, so the worker's checks in
         * sendResult and progress already see it.
         */
        void cancel() {
            synchronized (lock) {
                operation.abort();
                runnableMap.remove(operation.getOperationId());
                notifyCancelled();
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void progress(final long progress, final long total) {
            synchronized (lock) {
                if (operation.isAborted() || null == resultListener) {
                    // throw away result!
                    return;
                }
                // Every progress call posts one runnable, so an operation that reports often
                // queues one callback per report.
                handler.post(() -> {
                    final OperationResultListener<?> listener;
                    synchronized (lock) {
                        listener = resultListener;
                        if (null == listener) {
                            return;
                        }
                    }
                    listener.operationPostProgress(operation, progress, total);
                });
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void run() {
            // short cut
            synchronized (lock) {
                if (operation.isAborted()) {
                    runnableMap.remove(operation.getOperationId());
                    ShareBoxLogger.v(this, "Operation " + operation + " CANCELLED");
                    return;
                }
            }

            notifyStart();

            // Progress reported by the operation comes back through progress() and is posted on
            // the handler thread.
            operation.setProgressOperationHandler(this);
            boolean failed = true;
            try {
                // The request time is recorded just before the operation starts, even if it then
                // fails.
                lastRequestTime.set(System.currentTimeMillis());
                sendResult(operation.start(false));
                failed = false;
            } catch (final OperationException e) {
                ShareBoxLogger.w(this, "Error while executing operation " + operation, e);
                notifyError(e);
            }

            // An abort takes priority over success in the log, because a result delivered after an
            // abort has already been discarded.
            if (operation.isAborted()) {
                ShareBoxLogger.v(this, "Operation " + operation + " CANCELLED during excecution");
            } else if (!failed) {
                ShareBoxLogger.v(this, "Operation " + operation + " SUCCED");
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public int compareTo(@NonNull final OperationRunnable another) {
            // Higher priority runs first. For equal priority the lower id runs first, so work is
            // first in, first out. Example: priority 5 runs before 0, and with equal priority id 3
            // runs before id 7. This method never returns 0.
            if (this.priority == another.priority) {
                return this.operation.getOperationId() <= another.operation.getOperationId() ? -1 : 1;
            }
            return this.priority >= another.priority ? -1 : 1;
        }
    }

    /**
     * The constant representing the default priority to give to an operation.
     */
    public static final short NORMAL_PRORITY = 0x0000;

    /** Static Operation identifier counter */
    private static int OPERATION_ID_COUNTER = 0;

    private static synchronized int nextOperationId() {
        return OPERATION_ID_COUNTER++;
    }

    // Executor of REST operations, one operation at a time, ordered by priority.
    private final ThreadPoolExecutor restExecutor;

    // Last time we sent a request to server.
    private final AtomicLong lastRequestTime;

    // Map between currently running operation and their runnable.
    // Used to cancel them or avoid callbacks
    private final ConcurrentHashMap<Integer, OperationRunnable> runnableMap;

    // Handler used for listener result callback
    private final Handler handler;

    // List of synchronous operation
    private List<Operation> synchronousOperations;

    private Context context;

    /**
     * Constructor.
     */
    public OperationExecutor(Context context) {
        this.context = context;
        // A Handler built with no arguments uses the looper of the thread that creates the
        // executor, so every listener callback runs on that thread. That thread must have a
        // looper.
        this.handler = new Handler();

        this.runnableMap = new ConcurrentHashMap<>();
        // One core thread and one maximum thread mean REST operations run strictly one at a time.
        // The priority queue has no bound, so execute never rejects work.
        this.restExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
        this.lastRequestTime = new AtomicLong(0);
        this.synchronousOperations = Collections.synchronizedList(new ArrayList<Operation>());

    }

    private void cancelOperation(final Operation operation, final ThreadPoolExecutor executor) {
        // break shortcut
        if (null == operation) {
            return;
        }
        final OperationRunnable runnable = this.runnableMap.get(operation.getOperationId());
        // An operation that has no runnable in the map is only flagged as aborted. Otherwise it is
        // cancelled and taken out of the queue. An operation that is already running keeps going
        // until it checks its abort flag.
        if (null == runnable) {
            operation.abort();
        } else {
            runnable.cancel();
            executor.remove(runnable);
        }
    }

    private <T> Operation executeOperation(final Operation operation, final OperationResultListener<T> listener,
            final short priority, final ThreadPoolExecutor executor) {
        if (context == null) {
            throw new IllegalStateException("OperationExecutor has not been initialized. Context is null. Call init().");
        }

        // When offline, the failure is reported straight away on the calling thread, not through
        // the handler. No id is assigned and null is returned.
        if (!ContextExtensionKt.isOnline(context)) {
            if (listener != null) {
                listener.operationFailed(operation,
                        new FatalOperationException(FatalOperationException.FatalErrorType.NO_INTERNET_ACCESS));
            }
            return null;
        }

        // Ids come from a static counter shared by every executor. They also break ties in the
        // priority ordering.
        operation.setOperationId(nextOperationId());
        final OperationRunnable runnable = new OperationRunnable(operation, listener, priority);

        executor.execute(runnable);
        this.runnableMap.put(operation.getOperationId(), runnable);

        return operation;
    }

    /**
     * Cancel a REST {@link Operation}. If operation has not yet started, it will not execute. If operation is currently
     * running, it is aborted as soon as possible.
     * 
     * @param operation
     *            The {@link Operation} to cancel.
     */
    public void cancelRestOperation(final Operation operation) {
        cancelOperation(operation, this.restExecutor);
    }

    /**
     * Execute a synchronous operation in the calling thread. The corresponding {@link Operation#start(boolean)} is
     * called with the parameter checkCharset to false.
     * 
     * @param operation
     *            The Operation to execute.
     * @return The result of the operation.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeOperationSynchronous(final Operation operation) throws FailOperationException,
            FatalOperationException {
        if (context == null) {
            throw new IllegalStateException("OperationExecutor has not been initialized. Context is null. Call init().");
        }

        // The synchronous path throws when offline, where the asynchronous path returns null.
        if (!ContextExtensionKt.isOnline(context)) {
            throw new FatalOperationException(FatalOperationException.FatalErrorType.NO_INTERNET_ACCESS);
        }

        try {
            // Synchronous operations are never put in runnableMap, so cancelRestOperation can only
            // set their abort flag. The finally block removes the operation from the list even
            // when start throws.
            this.synchronousOperations.add(operation);
            // Calling thread executes it
            return (T) operation.start(false);
        } finally {
            synchronousOperations.remove(operation);
        }
    }

    /**
     * Execute a background REST operation to Sharebox server using default priority....
     * 
     * @param operation
     *            The runnable containing Operation to execute.
     * @param listener
     *            Listener to callback when operation
     * @return The {@link Operation} to cancel if needed. Can return null in case an error occurred (no network
     *         connection
     */
    public <T> Operation executeRestOperation(final Operation operation,
            final OperationResultListener<T> listener) {
        return executeRestOperation(operation, listener, NORMAL_PRORITY);
    }

    /**
     * @return the syncOperation
     */
    public List<Operation> getSynchronousOperations() {
        // This is the live synchronized list. Iterating over it requires synchronizing on the
        // list.
        return synchronousOperations;
    }

    /**
     * Set an unique id to an Operation.
     * 
     * @param operation
     *            The operation to recept an id
     * @return the same operation with new assiged id.
     */
    public Operation setOperationId(final Operation operation) {
        // This draws from the same counter as executeOperation, so the id stays unique among those
        // ids.
        operation.setOperationId(nextOperationId());
        return operation;
    }

    /**
     * Execute a background REST operation to Sharebox server using the given priority.
     * 
     * @param operation
     *            The runnable containing Operation to execute.
     * @param listener
     *            Listener to callback when operation
     * @param priority
     *            Operation priority which defines operation ordering.
     * @return The {@link Operation} to cancel if needed. Can return null in case an error occurred (no network
     *         connection
     */
    public <T> Operation executeRestOperation(final Operation operation, final OperationResultListener<T> listener,
            final short priority) {
        return executeOperation(operation, listener, priority, this.restExecutor);
    }
}
