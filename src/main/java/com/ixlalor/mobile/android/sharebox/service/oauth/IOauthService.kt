package com.ixlalor.mobile.android.sharebox.service.oauth

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher

/**
 * Authentication service dedicated to OAuth requests
 */
interface IOauthService {

    /**
     * Launches the Authentication process
     */
    fun initializeAppAuth(context: Context, activityResultLauncher: ActivityResultLauncher<Intent>)

    /**
     * Performs a synchronous refresh token
     * @param forceTokenRefresh return a new token even if it has not expired
     */
    fun refreshTokenSynchronously(context: Context, forceTokenRefresh: Boolean): String

    /**
     * Handles the results from the OAuth layer
     * @return [EncryptionRequirements] that tells if the encryption process should be launched
     */
    @Throws(AuthenticationRequestException.UnknownAuthenticationException::class)
    suspend fun handleAuthRequestResult(
        context: Context,
        result: ActivityResult,
        rootFolderName: String
    ): EncryptionRequirements

    /**
     * Builds the intent that launches the logout flow using OAuth
     */
    fun getEndSessionRequestIntent(context: Context): Intent

    /**
     * Indicates if the user is already authenticated
     */
    val hasAccessToken: Boolean
}
