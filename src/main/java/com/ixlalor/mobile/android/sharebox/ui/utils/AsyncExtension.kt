package com.ixlalor.mobile.android.sharebox.ui.utils

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * Receiver of a [doAsync] task; holds the task's receiver weakly.
 */
class AsyncContext<T>(val weakRef: WeakReference<T>)

private object ContextHelper {
    val handler = Handler(Looper.getMainLooper())
}

fun Future<*>.cancel() {
    if (!isCancelled) cancel(true)
}

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = crashLogger, task: AsyncContext<T>.() -> Unit): Future<Unit> {

    // Held weakly so a queued or running task does not keep the receiver from being garbage
    // collected.
    val context = AsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            task(context)
        } catch (t: Throwable) {
            // A null handler drops the failure silently; the Future still completes normally with
            // Unit.
            exceptionHandler?.invoke(t)
        }
    }
}

private val crashLogger: (Throwable) -> Unit = { it.printStackTrace() }

/** Runs [f] on the UI thread.
 *  If this method is not called from the application's UI thread, it will post the [f]
 *  execution to the application thread by using an Android Handler instance.
 * @param [f] the task to run on the UI thread
 */
fun <T: Any> AsyncContext<T>.onComplete(f: (T) -> Unit) {
    val v = weakRef.get() ?: return
    // Already on the main thread: run synchronously instead of posting.
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f(v as T)
    } else {
        ContextHelper.handler.post {
            f(v as T)
        }
    }
}
