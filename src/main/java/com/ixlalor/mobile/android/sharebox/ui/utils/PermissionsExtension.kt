/*
 * Checks and requests the runtime permissions for contacts, external storage and media location,
 * and shows snackbars when a permission has been refused. The request functions return whether the
 * permission is held right now. When it is not, they launch the caller's launcher, so the user's
 * answer arrives later through that launcher's callback. The denial handlers show a plain message
 * while the system still wants a rationale shown. Otherwise they show a message whose action opens
 * this app's settings page. Write access counts as granted on Android R and later.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.ixlalor.mobile.android.sharebox.R

fun handleReadContactsPermissionDenied(activity: Activity) {
    activity.handlePermissionDenied(
        Manifest.permission.READ_CONTACTS,
        R.string.contacts_permission_refused
    )
}

fun handleReadPermissionDenied(activity: Activity) {
    activity.handlePermissionDenied(READ_EXTERNAL_STORAGE, R.string.storage_permission_refused)
}

fun handleWritingPermissionDenied(activity: Activity) {
    activity.handlePermissionDenied(WRITE_EXTERNAL_STORAGE, R.string.storage_permission_refused)
}

/**
 * shouldShowRequestPermissionRationale returns true when the user can still be asked again, so a
 * plain message is enough. When it returns false, the system prompt may no longer appear, so the
 * snackbar offers a path to the app settings instead.
 */
private fun Activity.handlePermissionDenied(permission: String, @StringRes permissionRefused: Int) {
    // The content view can be null, and then neither branch shows anything.
    val rootView: View? = findViewById(android.R.id.content)
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        rootView?.let {
            it.snackbar(permissionRefused)
        }
    } else {
        rootView?.showPermissionRefusedSnackbar(
            permissionRefused,
            R.string.go_to_app_settings
        )
    }
}

fun isReadExtStoragePermissionGranted(context: Context) = context.hasPermission(READ_EXTERNAL_STORAGE)

/**
 * On API 30 and above this returns true without checking, so requestWriteExtStoragePermission
 * never launches a request there.
 */
fun Context.isWriteExtStoragePermissionGranted() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) true
    else this.hasPermission(WRITE_EXTERNAL_STORAGE)

private fun Context.isReadContactPermissionGranted() =
    this.hasPermission(Manifest.permission.READ_CONTACTS)

private fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED


/**
 * ACCESS_MEDIA_LOCATION exists only from API 29, so older devices report it as granted. On newer
 * devices the result is the current grant, and a request is launched when it is missing.
 */
fun requestAccessMediaLocationPermission(context: Context, requestPermissionLauncher: ActivityResultLauncher<String>): Boolean =
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        context.hasPermission(Manifest.permission.ACCESS_MEDIA_LOCATION).also {
            if (!it) requestPermissionLauncher.launch(
                Manifest.permission.ACCESS_MEDIA_LOCATION
            )
        }
    } else {
        true
    }

fun requestReadContactPermission(
    context: Context, requestPermissionLauncher: ActivityResultLauncher<String>,
): Boolean {
    // The returned value describes the state before any request. False means a request was just
    // launched and the caller must wait for the launcher callback.
    return context.isReadContactPermissionGranted().also {
        if (!it) {
            requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }
}

fun requestReadExtStoragePermission(context: Context, requestPermissionLauncher: ActivityResultLauncher<String>): Boolean {
    return isReadExtStoragePermissionGranted(context).also {
        if (!it)
            requestPermissionLauncher.launch(READ_EXTERNAL_STORAGE)
    }
}

fun requestWriteExtStoragePermission(context: Context, requestPermissionLauncher: ActivityResultLauncher<String>): Boolean {
    return context.isWriteExtStoragePermissionGranted().also {
        if (!it)
            requestPermissionLauncher.launch(WRITE_EXTERNAL_STORAGE)
    }
}

private fun View.showPermissionRefusedSnackbar(
    @StringRes permissionRefused: Int,
    @StringRes goToSettings: Int
) {
    // The message stays on screen for LENGTH_LONG, and its action label is the settings string.
    Snackbar.make(this, permissionRefused, Snackbar.LENGTH_LONG).apply {
        setActionTextColor(context.getColorCompat(R.color.cloud))
        setAction(goToSettings) {
            startAppDetailsSettingsActivity(context)
        }
        show()
    }
}

private fun startAppDetailsSettingsActivity(context: Context) {
    val intent = Intent(
        ACTION_APPLICATION_DETAILS_SETTINGS
    ).apply {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that may not be an
        // activity. CLEAR_TASK clears that task first.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The "package:<packageName>" URI selects this app's details page in system settings.
        data = Uri.fromParts("package", context.packageName, null)
    }
    context.startActivity(intent)
}
