/*
 * Sealed set of login failures whose private constructor lets only the nested classes extend it,
 * so a when over them can be exhaustive. Each passes its message up, and
 * AccountNotValidatedException also keeps a body string.
 */
package com.ixlalor.mobile.android.sharebox.service.oauth

sealed class AuthenticationRequestException private constructor(message: String?) :
    Exception(message) {
    class BlockedAccountException(message: String?) :
        AuthenticationRequestException(message)

    class DeviceNotValidatedException(message: String?) :
        AuthenticationRequestException(message)

    class AccountNotValidatedException(val body: String?, message: String?) :
        AuthenticationRequestException(message)

    class TooManyDevicesException(message: String?) :
        AuthenticationRequestException(message)

    class UnknownAuthenticationException(message: String?) :
        AuthenticationRequestException(message)
}
