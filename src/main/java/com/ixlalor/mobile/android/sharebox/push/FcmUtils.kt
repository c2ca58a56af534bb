/*
 * Keeps the push token and its pushed-to-backend flag in the application's preferences service.
 */
package com.ixlalor.mobile.android.sharebox.push

import android.content.Context

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication

object FcmUtils {

    fun isRegister(context: Context): Boolean {
        val fcmToken = (context.applicationContext as ShareBoxApplication).preferencesService.getFCMToken()
        // Returns true once any non-empty token has been stored.
        return fcmToken.length > 0
    }

    fun register(context: Context, token: String) {
        // Empty tokens are never stored.
        if (token.isEmpty()) {
            return
        }
        (context.applicationContext as ShareBoxApplication).preferencesService.setFCMToken(token)
    }

    /**
     * Clears only the pushed flag and keeps the stored token, so isRegister still reports true.
     */
    fun unregister(context: Context) {
        (context.applicationContext as ShareBoxApplication).preferencesService.setFCMTokenPushed(false)
    }
}
