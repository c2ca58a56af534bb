/*
 * Sealed set of unchecked token-refresh failures, each carrying an optional message and cause.
 * toOperationException converts any of them into a FatalOperationException, choosing a
 * FatalErrorType from the concrete subclass so callers deal with one exception type.
 */
package com.ixlalor.mobile.android.sharebox.service.oauth

import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException.FatalErrorType

/**
 * Both arguments default to null and go straight to RuntimeException, and because it is private
 * only the nested subclasses below can call it.
 */
sealed class RefreshTokenException private constructor(
    message: String? = null,
    throwable: Throwable? = null
) :
    RuntimeException(message, throwable) {

    // remap errors to FatalOperationException
    fun toOperationException(): FatalOperationException {
        // UnknownRefreshTokenException has no branch of its own and falls to UNKNOWN, as would any
        // subclass added without a branch.
        val type = when (this) {
            is RefreshTokenTimeout -> FatalErrorType.TIME_OUT
            is TokenInvalid -> FatalErrorType.TOKEN_INVALID
            is NotAuthenticated -> FatalErrorType.NOT_AUTHENTICATED
            is NoInternetAccessException -> FatalErrorType.NO_INTERNET_ACCESS
            is NotFoundException -> FatalErrorType.NOT_FOUND
            else -> FatalErrorType.UNKNOWN
        }

        // Passes this exception itself together with the chosen type.
        return FatalOperationException(this, type)
    }

    class RefreshTokenTimeout(message: String? = null, throwable: Throwable? = null) :
        RefreshTokenException(message, throwable)

    class NotAuthenticated(message: String? = null, throwable: Throwable? = null) :
        RefreshTokenException(message, throwable)

    class TokenInvalid(message: String? = null, throwable: Throwable? = null) :
        RefreshTokenException(message, throwable)

    class UnknownRefreshTokenException(
        message: String? = null,
        throwable: Throwable? = null
    ) :
        RefreshTokenException(message, throwable)

    class NoInternetAccessException(
        message: String? = null,
        throwable: Throwable? = null
    ) :
        RefreshTokenException(message, throwable)

    class NotFoundException(message: String? = null, throwable: Throwable? = null) :
        RefreshTokenException(message, throwable)
}
