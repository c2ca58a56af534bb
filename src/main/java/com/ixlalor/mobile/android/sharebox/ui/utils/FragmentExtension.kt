package com.ixlalor.mobile.android.sharebox.ui.utils

import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixlalor.mobile.android.sharebox.R

/**
 * Open a web page with a chrome tab at the address [url]
 */
fun Fragment.openWithBrowser(url: Uri) {
    val customTabsIntent = CustomTabsIntent.Builder().also { customTabBuilder ->
        val defaultColors = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(requireContext(), R.color.cloud))
            .build()
        // Toolbar takes R.color.cloud in every colour scheme.
        customTabBuilder.setDefaultColorSchemeParams(defaultColors)
    }.build()
    customTabsIntent.launchUrl(requireContext(), url)
}

/**
 * Replaces a fragment
 *
 * @param containerId the id of the fragment container
 * @param fragment the fragment to replace
 * @param shouldAddToBackStack add the replaced fragment to the backstack (navigation)
 * @param tag custom fragment tag
 * @param executePendingTransactions setting it to true will wait until the operation is done to continue,
 * else it will just make an async operation
 */
fun FragmentManager.replace(
    containerId: Int, fragment: Fragment, shouldAddToBackStack: Boolean = false, tag: String? = null,
    executePendingTransactions: Boolean = true,
) {
    beginTransaction().also { fragmentTransaction ->
        fragmentTransaction.replace(containerId, fragment, tag)
        // Unnamed back stack entry, so back returns to the previous fragment.
        if (shouldAddToBackStack) fragmentTransaction.addToBackStack(null)
        // Commits even after the state has been saved, instead of throwing. In that case the
        // replacement can be lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }
    // Runs the commit at once, so the new fragment is attached when this returns.
    if (executePendingTransactions) executePendingTransactions()
}
