/*
 * Builds intents whose extras come from key-value pairs, adds a null guard, and starts foreground
 * services. Values are matched by runtime type to the matching putExtra overload, and intentFor
 * wraps that for an explicit intent to class T. On Android 12 and above, both start helpers catch
 * ForegroundServiceStartNotAllowedException, log it and report it to Crashlytics instead of
 * crashing.
 */
package com.ixlalor.mobile.android.sharebox.utils

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import java.io.Serializable

/**
 * A value matching no branch, such as a non-serializable plain object, is skipped without any
 * error.
 */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, *>>) {
    params.forEach { (key, value) ->
        when (value) {
            // The cast picks one overload so the key is stored with a null value rather than being
            // omitted.
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Array<*> -> when {
                // isArrayOf checks the array's element class. Object arrays of other element types
                // match no branch and are dropped.
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Serializable)
                value.isArrayOf<String>() -> intent.putExtra(key, value as Serializable)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Serializable)
                else -> {}
            }
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
        }
    }
}

/**
 * Both functions compile to a static method taking an Intent and a Pair array, so the JVM name
 * keeps their signatures from clashing.
 */
@JvmName("fillIntentArgumentsOf")
fun Intent.fillIntentArguments(vararg params: Pair<String, *>) = fillIntentArguments(this, params)

/**
 * T is reified so its class can target the intent. For example, intentFor<T>("id" to 5) yields an
 * intent with the Int extra "id" set to 5.
 */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, *>): Intent {
    val intent = Intent(this, T::class.java)
    if (params.isNotEmpty()) {
        fillIntentArguments(intent, params)
    }
    return intent
}

/**
 * Extension method, used to guard against null argument
 *
 * @throws [IllegalArgumentException] when this argument is null
 * @return the same function argument
 */
inline fun <T> T?.required(message: String? = null) = requireNotNull(this) {
    message ?: "object == null"
}


/**
 * On S and above, a refused start logs the error, records it and stops the service, and onSuccess
 * is not called. Below S, any exception reaches the caller.
 */
fun Service.safelyStartForegroundService(id: Int, notification: Notification, onSuccess: () -> Unit = {}) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try {
            startForeground(id, notification)
            onSuccess()
        } catch (e: ForegroundServiceStartNotAllowedException) {
            ShareBoxLogger.e(this, "Exception starting Foreground Service on Android 12+", e)
            FirebaseCrashlytics.getInstance().recordException(e)
            stopSelf()
        }
    } else {
        startForeground(id, notification)
        onSuccess()
    }
}

/**
 * On S and above, a refused start is only logged and recorded, and the caller gets no signal that
 * the service did not start.
 */
fun Context.safelyStartForegroundService(intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try {
            ContextCompat.startForegroundService(this, intent)
        } catch (e: ForegroundServiceStartNotAllowedException) {
            ShareBoxLogger.e(this, "Exception starting Foreground Service on Android 12+", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    } else {
        ContextCompat.startForegroundService(this, intent)
    }
}
