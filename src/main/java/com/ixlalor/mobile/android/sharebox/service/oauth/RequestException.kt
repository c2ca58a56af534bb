/*
 * Open checked exception with an optional message, which other classes may extend.
 */
package com.ixlalor.mobile.android.sharebox.service.oauth

open class RequestException(message: String? = null) : Exception(message)
