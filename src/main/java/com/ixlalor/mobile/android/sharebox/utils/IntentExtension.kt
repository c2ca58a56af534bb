package com.ixlalor.mobile.android.sharebox.utils

import android.content.Intent

/**
 * Puts each pair as an extra of this intent, with the types fillIntentArguments(intent, params)
 * accepts.
 */
fun Intent.fillIntentArguments(vararg params: Pair<String, *>) {
    fillIntentArguments(this, params)
}
