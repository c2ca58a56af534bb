package com.ixlalor.mobile.android.sharebox.ui.utils

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun Fragment.snackbar(@StringRes message: Int): Snackbar = requireActivity().snackbar(message)

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun Activity.snackbar(@StringRes message: Int): Snackbar =
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).also { it.show() }

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun View.snackbar(@StringRes message: Int): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    .also { it.show() }

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun View.longSnackbar(@StringRes message: Int): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
    .also { it.show() }

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun View.longSnackbar(message: String): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
    .also { it.show() }

/**
 * Shows a long snackbar with a button labelled actionText. Tapping the button passes the clicked
 * view to action. Snackbar.make looks upward from this view for a suitable parent, so any view on
 * screen works. The snackbar is already shown when returned, so callers don't need to call show()
 * again.
 */
fun View.longSnackbar(
    @StringRes message: Int, @StringRes actionText: Int, action: (view: View) -> Unit
): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG).setAction(actionText) { action(it) }
    .also { it.show() }

/**
 * Display snackbar at the bottom of the view
 *
 * @param message string to display
 */
fun View.longSnackbar(
    message: String, @StringRes actionText: Int, action: (view: View) -> Unit
): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG).setAction(actionText) { action(it) }
    .also { it.show() }
