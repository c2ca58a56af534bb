/*
 * Runs the sign-in screen shown while no account is connected. Tapping the connect button passes
 * the result launcher to the app-wide OAuth service and shows a waiting popup. The returned result
 * is handled in a coroutine on the lifecycle scope, where the service either yields encryption
 * requirements or throws. Failures hide the popup and show a dialog matched to the error. Success
 * opens the next screen and closes this one.
 */
package com.ixlalor.mobile.android.sharebox.activity.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.cryptokey.CryptoKeyActivity
import com.ixlalor.mobile.android.sharebox.activity.cryptokey.EnterCryptoKeyActivity
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity
import com.ixlalor.mobile.android.sharebox.databinding.ActivityHomeDisconnectedBinding
import com.ixlalor.mobile.android.sharebox.service.oauth.AuthenticationRequestException
import com.ixlalor.mobile.android.sharebox.service.oauth.EncryptionRequirements
import com.ixlalor.mobile.android.sharebox.service.oauth.IOauthService
import com.ixlalor.mobile.android.sharebox.ui.dialog.LinkifyDialogFragment
import com.ixlalor.mobile.android.sharebox.ui.utils.showConfirmWarningDialog
import com.ixlalor.mobile.android.sharebox.ui.utils.showWarningDialog
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils
import kotlinx.coroutines.launch

class DisconnectedHomeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHomeDisconnectedBinding
    private lateinit var oauthService: IOauthService

    private val startActivityForResult = ActivityResultContracts.StartActivityForResult()
    /**
     * Registered as a property initializer because AndroidX requires registration before the
     * activity reaches STARTED. The callback launches a coroutine because handleAuthResult
     * suspends.
     */
    private val authRequestResultLauncher =
        registerForActivityResult(startActivityForResult) { result ->
            lifecycleScope.launch {
                handleAuthResult(result)
            }
        }

    /**
     * Every exit path hides the waiting popup, or leaves this activity, so the user is never stuck
     * behind it. The popup is hidden directly here, inside showAuthenticationError, or in the
     * generic catch.
     */
    suspend fun handleAuthResult(result: ActivityResult) {
        // User closed the login screen without logging in
        if (result.resultCode == RESULT_CANCELED) {
            // A cancelled login only dismisses the popup and leaves the user here to retry.
            PopupUtils.hideWaiting(this)
            return
        }

        // The AuthenticationRequestException clause comes first so its subtypes get specific
        // dialogs. Any other exception falls through to the generic warning and is reported to
        // Crashlytics.
        val requirements: EncryptionRequirements = try {
            oauthService.handleAuthRequestResult(
                this,
                result,
                getString(R.string.ROOT_FOLDER_NAME)
            )
        } catch (ex: AuthenticationRequestException) {
            showAuthenticationError(ex)
            return
        } catch (ex: Exception) {
            PopupUtils.hideWaiting(this)
            showWarningDialog(this, R.string.MSG_FAILED_AUTHENTICATION)
            FirebaseCrashlytics.getInstance().recordException(ex)
            return
        }

        // Branch order decides priority. If both askForEncryptionType and askForCryptoKey are
        // true, CryptoKeyActivity is chosen.
        val targetActivity = when {
            requirements.askForEncryptionType ->
                CryptoKeyActivity::class.java

            requirements.askForCryptoKey ->
                EnterCryptoKeyActivity::class.java

            else ->
                MainActivity::class.java
        }

        startActivity(Intent(this, targetActivity))
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return to the login page.
        finish()
    }

    private fun showAuthenticationError(ex: AuthenticationRequestException) {
        PopupUtils.hideWaiting(this)

        // Only the unknown case is reported to Crashlytics. The other cases are expected account
        // or device states shown to the user.
        when (ex) {
            is AuthenticationRequestException.BlockedAccountException ->
                showBlockedAccountView()

            is AuthenticationRequestException.DeviceNotValidatedException ->
                showWarningDialog(this, R.string.DEVICE_MUST_BE_VALIDATED)

            is AuthenticationRequestException.AccountNotValidatedException ->
                showConfirmWarningDialog(R.string.VALIDATE_YOUR_ACC)

            is AuthenticationRequestException.TooManyDevicesException ->
                showWarningDialog(this, R.string.TOO_MANY_DEVICES_ERROR)

            is AuthenticationRequestException.UnknownAuthenticationException -> {
                showWarningDialog(this, R.string.MSG_FAILED_AUTHENTICATION)
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    private fun showBlockedAccountView() {
        val appName = getString(R.string.APP_NAME)
        val appWebsite = getString(R.string.WEBSITE_URL)
        // The website string is inserted into the message so the dialog can show it as a link. The
        // tag lets the fragment manager identify this dialog.
        val linkifyMessage = getString(R.string.MSG_BLOCKED_ACCOUNT, appWebsite)

        LinkifyDialogFragment
            .newInstance(appName, linkifyMessage)
            .show(supportFragmentManager, TAG_BLOCKED_ACCOUNT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHomeDisconnectedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.connectButton.setOnClickListener { _ ->
            try {
                // If no activity can handle the auth intent, the exception is thrown before the
                // waiting popup is shown, so no popup is left open.
                oauthService.initializeAppAuth(this, authRequestResultLauncher)
                // Show the waiting screen while authenticating.
                PopupUtils.waiting(this, R.string.MSG_AUTHENTICATING)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    getString(R.string.AUTH_WEB_BROWSER_REQUIRED),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Assigned after the click listener is set. Clicks are only dispatched after onCreate
        // returns, so the service is in place before the listener can use it.
        oauthService = (application as ShareBoxApplication).oauthService
    }

    companion object {
        const val TAG_BLOCKED_ACCOUNT: String = "dialog_blocked_account"
    }
}
