/*
 * Context and Activity helpers for hiding the soft keyboard, reading battery charge, resolving
 * colors and drawables, and checking the active network. The three network checks follow one
 * pattern. On API 23 and later they read the active network's capabilities and return false when
 * the network or its capabilities are null. On older releases they read the deprecated NetworkInfo
 * instead.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Activity.closeKeyboard(targetView: View? = null) {
    // Uses the given view's window token, else the focused view's; with neither, nothing is
    // hidden.
    val token = targetView?.windowToken ?: currentFocus?.windowToken ?: return
    inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun getBatteryPercentage(context: Context): Float {
    val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // Registering a null receiver for the sticky battery intent returns its last broadcast without
    // subscribing to later ones.
    val batteryStatus = context.registerReceiver(null, iFilter)

    val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

    // Gives a fraction, not a percent: level 45 over scale 100 yields 0.45.
    return level / scale.toFloat()
}
val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)
/**
 * Throws IllegalStateException instead of returning null when the resource yields no drawable.
 */
fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable = checkNotNull(ContextCompat.getDrawable(this, drawableRes)) {
    "Resource drawable not found"
}

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun Context.isConnectedToMobileNetwork(): Boolean = run { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

    activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
} else {
    // Before API 23, only the legacy type of the active connection is compared; no active network
    // gives false.
    @Suppress("DEPRECATION")
    connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
} }

fun isConnectedToWifi(context: Context): Boolean = with(context) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

    activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
} else {
    @Suppress("DEPRECATION")
    connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
} }

/**
 * The active network counts as online if it uses Wi-Fi, cellular, Ethernet or Bluetooth transport;
 * any other transport gives false.
 */
fun isOnline(context: Context): Boolean = with(context) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

    when {
        activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)  -> true
        activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
        else -> false
    }
} else {
    // On older releases a connection still being set up also counts as online.
    @Suppress("DEPRECATION")
    connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
} }
