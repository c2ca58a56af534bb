/*
 * Builds and shows AlertDialogs from a Context. The help, warning, confirm and ask variants each
 * fix a title, a title colour and button labels, then pass everything to showDialog. Overloads
 * that take a string resource look up the message text first and pass it on to the String
 * versions. showDialog colours the title through getColoredTitle and always adds a positive
 * button. It adds a negative button only when a label id is given, and hands the same optional
 * Intent to whichever click callback fires.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixlalor.mobile.android.sharebox.R

/**
 * Help dialogs use the HELP title in the cloud colour and a single OK button with no callback.
 */
fun Context.showHelpDialog(@StringRes messageId: Int) {
    val message = getString(messageId)
    showDialog(R.string.HELP, R.color.cloud, message, R.string.OK)
}

fun showWarningDialog(context: Context, @StringRes messageId: Int) {
    val message = context.getString(messageId)
    context.showWarningDialog(message)
}

fun Context.showConfirmWarningDialog(
    @StringRes messageId: Int, @StringRes confirmationMessageId: Int = R.string.OK,
    onPositiveBtnClicked: ((Intent?) -> Unit)? = null, onNegativeBtnClicked: ((Intent?) -> Unit)? = null,
    data: Intent? = null,
) {
    val message = getString(messageId)
    showConfirmWarningDialog(message, confirmationMessageId, onPositiveBtnClicked, onNegativeBtnClicked, data)
}

fun Context.showConfirmWarningDialog(
    message: String, @StringRes confirmationMessageId: Int = R.string.OK,
    onPositiveBtnClicked: ((Intent?) -> Unit)? = null, onNegativeBtnClicked: ((Intent?) -> Unit)? = null,
    data: Intent? = null,
) {
    // The warning title and colour are fixed here: confirmationMessageId labels the positive
    // button and CANCEL labels the negative one.
    showDialog(
        R.string.WARNING, R.color.warning_red, message, confirmationMessageId,
        R.string.CANCEL, onPositiveBtnClicked, onNegativeBtnClicked, data
    )
}

fun Context.showWarningDialog(message: String) {
    showDialog(R.string.WARNING, R.color.warning_red, message, R.string.OK)
}

fun Context.showAskDialog(
    @StringRes titleId: Int, message: String, onPositiveBtnClicked: ((Intent?) -> Unit)? = null,
    onNegativeBtnClicked: ((Intent?) -> Unit)? = null, data: Intent? = null,
) {
    showDialog(titleId, R.color.cloud, message, R.string.YES, R.string.NO, onPositiveBtnClicked, onNegativeBtnClicked, data)
}

fun Context.showDialog(
    @StringRes titleId: Int, @ColorRes titleColor: Int = R.color.black_text_secondary_54,
    message: String, @StringRes positiveMessageId: Int,
    @StringRes negativeMessageId: Int? = null, onPositiveBtnClicked: ((Intent?) -> Unit)? = null,
    onNegativeBtnClicked: ((Intent?) -> Unit)? = null, data: Intent? = null,
) {
    AlertDialog.Builder(this).also { builder ->
        builder.setTitle(
            getColoredTitle(titleId, titleColor)
        )
        builder.setMessage(message)
        // A null callback still leaves the button in place, so tapping it only closes the dialog.
        builder.setPositiveButton(positiveMessageId) { _, _ ->
            onPositiveBtnClicked?.invoke(data)
        }

        // Without negativeMessageId no negative button is added, so onNegativeBtnClicked is never
        // invoked even if it is passed.
        negativeMessageId?.let { negativeText ->
            builder.setNegativeButton(negativeText) { _, _ ->
                onNegativeBtnClicked?.invoke(data)
            }
        }
    }.create().show()
}

private fun Context.getColoredTitle(@StringRes titleId: Int, @ColorRes titleColorRes: Int): SpannableString {
    return SpannableString(getString(titleId)).apply {
        // The span runs from 0 to the string length, so the whole title takes the colour resolved
        // from titleColorRes.
        setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this@getColoredTitle, titleColorRes)), 0, length, 0
        )
    }
}
