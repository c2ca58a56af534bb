/*
 * Decides whether the app may continue as an authenticated user and, if so, makes sure a device
 * account exists for the configured email. Each check logs its reason and returns false at the
 * first failure. A missing configuration is tested first, then the email, access token, security
 * setup and root item in that order. Account creation happens only after every check has passed.
 */
package com.ixlalor.mobile.android.sharebox.usecase

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger

class CheckUserAuthenticatedUseCase constructor(private val shareBoxApplication: ShareBoxApplication) {

    operator fun invoke(): Boolean {

        val appService = shareBoxApplication.preferencesService
        val configuration = appService.config

        if (configuration == null) {
            ShareBoxLogger.d(this, "Configuration not accessible.")
            return false
        }
        // userMail may be null or empty here. The next check rejects both, so createAccount only
        // ever receives a non-empty email.
        val userMail = configuration.userMail

        // Check if the user is allowed to continue
        if (!isUserCorrectlyAuthenticated(shareBoxApplication, userMail)) {
            return false
        }

        // Create the account if it does not exist yet
        if (ShareBoxAccountUtils.getAccount(shareBoxApplication) == null) {
            ShareBoxAccountUtils.createAccount(shareBoxApplication, userMail)
        }
        return true
    }

    private fun isUserCorrectlyAuthenticated(
        shareBoxApplication: ShareBoxApplication,
        userEmail: String?
    ): Boolean {
        // The branches are tested in order, and the first failing one decides the log message. For
        // example, with no email and no token, only the email message is logged.
        return when {
            userEmail.isNullOrEmpty() -> {
                ShareBoxLogger.d(this, "User has no email set on configuration.")
                false
            }
            !shareBoxApplication.oauthService.hasAccessToken -> {
                ShareBoxLogger.d(this, "No access token available for API exchanges.")
                false
            }
            !shareBoxApplication.isSecurityInitialized -> {
                ShareBoxLogger.d(this, "Security not initialized.")
                false
            }
            shareBoxApplication.modelBeanService.rootItem == null -> {
                ShareBoxLogger.d(this, "No root item in database (initialization not performed.")
                false
            }
            else -> {
                true
            }
        }
    }
}
