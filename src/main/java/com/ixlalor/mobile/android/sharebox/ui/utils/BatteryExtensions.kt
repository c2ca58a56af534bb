package com.ixlalor.mobile.android.sharebox.ui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import com.ixlalor.mobile.android.sharebox.R

@RequiresApi(Build.VERSION_CODES.M)
fun askToIgnoreBatteryOptimization(
    context: Context,
    title: Int,
    message: String
) {
    // Skips both dialogs when the app is already exempt.
    if (!context.isIgnoringBatteryOptimization()) {
        // The system request opens only after the explanation dialog is dismissed, whichever way
        // it closes.
        context.showIgnoreBatteryOptExplanation(title, message) { context.showIgnoreBatteryOptRequest() }
    }
}

/**
 * Check whether battery optimization is ignored.
 *
 * @return `true` if the battery usage is not restrained, `false` otherwise.
 */
@RequiresApi(Build.VERSION_CODES.M)
fun Context.isIgnoringBatteryOptimization(): Boolean {
    val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
    return pm.isIgnoringBatteryOptimizations(packageName)
}

/**
 * Show a dialog explaining the battery optimization request, then call [onDismiss] once it is dismissed.
 */
fun Context.showIgnoreBatteryOptExplanation(
    title: Int,
    message: String,
    onDismiss: () -> Unit
) {
    // Theme 0 uses the context's default alert dialog theme.
    AlertDialog.Builder(this, 0)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.OK, null)
        .setOnDismissListener { onDismiss() }
        .create()
        .show()
}

/**
 * Show the system dialog to ask to remove battery optimization for the app.
 */
@SuppressLint("BatteryLife")
@RequiresApi(Build.VERSION_CODES.M)
fun Context.showIgnoreBatteryOptRequest() {
    val intent = Intent().apply {
        action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The request targets this app's own package through a package: URI.
        data = Uri.parse("package:$packageName")
    }
    startActivity(intent)
}
