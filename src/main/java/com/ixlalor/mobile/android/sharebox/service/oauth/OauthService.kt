/*
 * Logs the user in through the browser, exchanges the returned code for tokens, stores them, then
 * fetches the account configuration and creates the root item; afterwards it hands out access
 * tokens, refreshing them on demand, and builds the logout intent. Every token exchange, the first
 * one and each refresh, goes through executeTokenRequest, which posts the form itself with
 * HttpRequest and maps network failures and status codes to RefreshTokenException subclasses. The
 * serialized AuthState in the preferences is the only shared state: login and refresh write it,
 * readAuthState parses it afresh on each use. handleAuthRequestResult expects the result of the
 * launcher started by initializeAppAuth.
 */
package com.ixlalor.mobile.android.sharebox.service.oauth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.github.kevinsawicki.http.HttpRequest
import com.ixlalor.mobile.android.sharebox.BuildConfig
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType
import com.ixlalor.mobile.android.sharebox.model.bean.Config
import com.ixlalor.mobile.android.sharebox.operation.OperationService
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException
import com.ixlalor.mobile.android.sharebox.operation.core.service.DefaultOperationResultListener
import com.ixlalor.mobile.android.sharebox.service.PreferencesService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.json.JSONException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * OAuth 2 login through the browser (authorization code with PKCE, AppAuth), with the tokens kept
 * in the encrypted preferences as a serialized [AuthState]. The endpoints and the redirect URI are
 * settings (`oauth_*` strings); the client is [BuildConfig.oauth2_client_id].
 */
class OauthService(
    private val context: Context,
    private val preferencesService: PreferencesService,
    private val operationService: OperationService,
    private val modelBeanService: ModelBeanService
) : IOauthService {

    /**
     * Client id and secret go as HTTP Basic credentials; executeTokenRequest adds these headers to
     * every token request, and orEmpty covers a null parameter map.
     */
    private val clientAuthentication = ClientSecretBasic(BuildConfig.oauth2_client_secret)

    /**
     * Built on first use, so the endpoint strings are read once; no registration endpoint is
     * given.
     */
    private val serviceConfiguration: AuthorizationServiceConfiguration by lazy {
        AuthorizationServiceConfiguration(
            Uri.parse(context.getString(R.string.oauth_authorization_endpoint)),
            Uri.parse(context.getString(R.string.oauth_token_endpoint)),
            null,
            Uri.parse(context.getString(R.string.oauth_end_session_endpoint))
        )
    }

    private val redirectUri: Uri
        get() = Uri.parse(context.getString(R.string.oauth_redirect_uri))

    private val authorizationService by lazy { AuthorizationService(context) }

    /**
     * True whenever a readable stored state holds an access token, even an expired one; an
     * unreadable state counts as no token.
     */
    override val hasAccessToken: Boolean
        get() = readAuthState()?.accessToken != null

    override fun initializeAppAuth(context: Context, activityResultLauncher: ActivityResultLauncher<Intent>) {
        // The offline_access scope asks for the refresh token that refreshTokenSynchronously needs
        // later.
        val request = AuthorizationRequest.Builder(
            serviceConfiguration, BuildConfig.oauth2_client_id, ResponseTypeValues.CODE, redirectUri
        ).setScope("openid offline_access").build()
        // Throws ActivityNotFoundException when the device has no browser.
        activityResultLauncher.launch(authorizationService.getAuthorizationRequestIntent(request))
    }

    override suspend fun handleAuthRequestResult(
        context: Context,
        result: ActivityResult,
        rootFolderName: String
    ): EncryptionRequirements {
        val data = result.data
            ?: throw AuthenticationRequestException.UnknownAuthenticationException("No authorization result")
        // fromIntent gives null when the redirect carries an error; its description, if any,
        // becomes the message.
        val response = AuthorizationResponse.fromIntent(data)
            ?: throw AuthenticationRequestException.UnknownAuthenticationException(
                AuthorizationException.fromIntent(data)?.errorDescription ?: "Authorization refused"
            )

        // The state is built from the authorization response and stored only after the token
        // answer updates it, so a failed exchange leaves the preferences untouched.
        val authState = AuthState(response, null)
        val tokenResponse = try {
            withContext(Dispatchers.IO) { executeTokenRequest(response.createTokenExchangeRequest()) }
        } catch (e: RefreshTokenException) {
            // Every token failure, timeout, no network or refused code alike, becomes an unknown
            // authentication error keeping the message.
            throw AuthenticationRequestException.UnknownAuthenticationException(e.message)
        }
        authState.update(tokenResponse, null)
        // Stored before the configuration is fetched; if that fetch fails, the catch below clears
        // it again, so a refused account keeps no tokens.
        preferencesService.setAuthState(authState.jsonSerializeString())

        val config = try {
            fetchConfig()
        } catch (e: OperationException) {
            // Not logged in after all: the server refused this account or device.
            preferencesService.setAuthState(null)
            throw toAuthenticationException(e)
        }
        preferencesService.setConfig(config)
        withContext(Dispatchers.IO) { modelBeanService.createRootItem(config.rootItemId, rootFolderName) }

        // A null security type asks for the encryption type; a key is asked only for MANUAL
        // accounts with no key stored locally. Example: MANUAL with a stored key gives false,
        // false.
        return EncryptionRequirements(
            askForEncryptionType = config.securityType == null,
            askForCryptoKey = config.securityType == AccountSecurityType.MANUAL && !preferencesService.hasCryptoKey()
        )
    }

    /**
     * The configuration of the account, asked with [OperationService.rawConfig] so that a refusal
     * reaches the login screen instead of logging out.
     */
    private suspend fun fetchConfig(): Config = suspendCancellableCoroutine { continuation ->
        operationService.rawConfig(object : DefaultOperationResultListener<Config>() {
            // A null configuration becomes a FailOperationException, so it goes through the same
            // catch in handleAuthRequestResult as a refusal and clears the stored state.
            override fun operationFinished(callingOperation: Operation, result: Config?) {
                if (result != null) {
                    continuation.resume(result)
                } else {
                    continuation.resumeWithException(FailOperationException(200, null, "No configuration"))
                }
            }

            override fun operationFailed(callingOperation: Operation, exception: OperationException) {
                continuation.resumeWithException(exception)
            }

            // Cancelling makes the suspended caller throw CancellationException, which is not an
            // OperationException, so the catch around fetchConfig does not run and the stored
            // state stays.
            override fun operationCanceled(callingOperation: Operation) {
                continuation.cancel()
            }
        })
    }

    /**
     * Maps the error code of a failed configuration call to the matching login exception; any
     * other code gives UnknownAuthenticationException.
     */
    private fun toAuthenticationException(e: OperationException): AuthenticationRequestException =
        when (ErrorCodeUtils.getErrorCode(e)) {
            ErrorCodeUtils.ErrorCode.BLOCKED_ACCOUNT ->
                AuthenticationRequestException.BlockedAccountException(e.message)
            ErrorCodeUtils.ErrorCode.DEVICE_MUST_BE_VALIDATED ->
                AuthenticationRequestException.DeviceNotValidatedException(e.message)
            ErrorCodeUtils.ErrorCode.ACCOUNT_MUST_BE_VALIDATED ->
                AuthenticationRequestException.AccountNotValidatedException((e as FailOperationException).content, e.message)
            ErrorCodeUtils.ErrorCode.TOO_MANY_DEVICES ->
                AuthenticationRequestException.TooManyDevicesException(e.message)
            else -> AuthenticationRequestException.UnknownAuthenticationException(e.message)
        }

    @Synchronized
    override fun refreshTokenSynchronously(context: Context, forceTokenRefresh: Boolean): String {
        val authState = readAuthState() ?: throw RefreshTokenException.NotAuthenticated("Not logged in")
        if (!forceTokenRefresh && !authState.needsTokenRefresh) {
            return authState.accessToken!!
        }
        if (authState.refreshToken == null) {
            throw RefreshTokenException.NotAuthenticated("No refresh token")
        }
        // Blocks on the network on the calling thread; the updated state is saved before the
        // access token is read from it.
        authState.update(executeTokenRequest(authState.createTokenRefreshRequest()), null)
        preferencesService.setAuthState(authState.jsonSerializeString())
        return authState.accessToken ?: throw RefreshTokenException.TokenInvalid("No access token in the answer")
    }

    /**
     * Sends a token request to the token endpoint and waits for the answer, on the calling thread.
     */
    private fun executeTokenRequest(request: TokenRequest): TokenResponse {
        val body: String
        val code: Int
        try {
            // AppAuth's grant parameters and the client parameters go as a form POST accepting
            // JSON; HttpRequest wraps I/O failures in HttpRequestException.
            val httpRequest = HttpRequest.post(request.configuration.tokenEndpoint.toString())
                .headers(clientAuthentication.getRequestHeaders(request.clientId))
                .accept("application/json")
                .form(request.requestParameters + clientAuthentication.getRequestParameters(request.clientId).orEmpty())
            code = httpRequest.code()
            body = httpRequest.body("UTF-8")
        } catch (e: HttpRequest.HttpRequestException) {
            // The wrapped cause picks the type: timeout, then unknown host or refused connection
            // as no internet, anything else unknown, the cause kept.
            throw when (val cause: IOException? = e.cause) {
                is SocketTimeoutException -> RefreshTokenException.RefreshTokenTimeout(cause.message, cause)
                is UnknownHostException, is ConnectException ->
                    RefreshTokenException.NoInternetAccessException(cause.message, cause)
                else -> RefreshTokenException.UnknownRefreshTokenException(cause?.message, cause)
            }
        }
        ShareBoxLogger.d(this, "Token request ${request.grantType} answered $code")
        // Any 2xx passes; 400 and 401, the OAuth error answers for a refused grant or client, give
        // TokenInvalid, 404 its own type, and any other code, such as 302 or 500, unknown, each
        // with the raw body as message.
        when (code) {
            in 200..299 -> Unit
            400, 401 -> throw RefreshTokenException.TokenInvalid(body)
            404 -> throw RefreshTokenException.NotFoundException(body)
            else -> throw RefreshTokenException.UnknownRefreshTokenException(body)
        }
        return try {
            // Builder(request) ties the response to its request; a body that is not the expected
            // JSON, such as an HTML page sent with 200, throws JSONException.
            TokenResponse.Builder(request).fromResponseJsonString(body).build()
        } catch (e: JSONException) {
            throw RefreshTokenException.UnknownRefreshTokenException("Unreadable token answer", e)
        }
    }

    /**
     * The ID token hint comes from the stored state and is null when nothing readable is stored;
     * building this intent does not clear the stored tokens.
     */
    override fun getEndSessionRequestIntent(context: Context): Intent {
        val request = EndSessionRequest.Builder(serviceConfiguration)
            .setIdTokenHint(readAuthState()?.idToken)
            .setPostLogoutRedirectUri(redirectUri)
            .build()
        return Intent(Intent.ACTION_VIEW, request.toUri())
    }

    /**
     * Parsed again on every call, so callers never share an AuthState object; null stands for
     * nothing stored and for unreadable JSON, which is logged.
     */
    private fun readAuthState(): AuthState? = preferencesService.authState?.let {
        try {
            AuthState.jsonDeserialize(it)
        } catch (e: JSONException) {
            ShareBoxLogger.e(this, "Unreadable authorization state", e)
            null
        }
    }
}
