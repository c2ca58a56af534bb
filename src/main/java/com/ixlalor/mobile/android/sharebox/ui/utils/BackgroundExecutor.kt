/*
 * Runs submitted lambdas on one shared scheduled pool with twice as many threads as processors,
 * returning a Future for each task's result.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {
    private var executor: ExecutorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2)

    fun <T> submit(task: () -> T): Future<T> {
        return executor.submit(Callable { task() })
    }
}
