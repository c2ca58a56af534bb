/*
 * Builds the partner web page Uris for terms, support, FAQ and upgrade from a base URL, a locale
 * and the user's domain. Each getter calls getUrlWithDomain, which reads the domain from
 * preferences again on every access, so a changed domain shows up in the next Uri.
 */
package com.ixlalor.mobile.android.sharebox.service

import android.net.Uri

class Urls(baseUrl: String, val locale: String, val preferencesService: PreferencesService) {

    val cgu: Uri
        get() {
            return getUrlWithDomain(CGU_SUBDIR)
        }

    val support: Uri
        get() {
            return getUrlWithDomain(SUPPORT_SUBDIR)
        }

    val faq: Uri
        get() {
            return getUrlWithDomain(FAQ_SUBDIR)
        }

    val upgrade: Uri
        get() {
            return getUrlWithDomain(UPGRADE_SUBDIR)
        }

    /**
     * The path is fixed at construction by joining baseUrl and URLS_SUBDIR with no separator, so
     * baseUrl must already end with a slash.
     */
    private val urlsPath: String = baseUrl + URLS_SUBDIR

    private fun getUrlWithDomain(typeSubdirectory: String): Uri {

        val domain = preferencesService.getConfig().userDomain
        // A null domain yields no query string at all.
        val domainQueryParam = domain?.let{ "?$DOMAIN_QUERY_PARAM_NAME=$it" } ?: ""

        // For example, locale "fr" and domain "d1" give urlsPath/faq/fr?domain=d1.
        return Uri.parse("${urlsPath}/${typeSubdirectory}/${locale}${domainQueryParam}")
    }

    companion object {

        const val CGU_SUBDIR = "tos"
        const val SUPPORT_SUBDIR = "support"
        const val FAQ_SUBDIR = "faq"
        const val UPGRADE_SUBDIR = "upgrade"

        const val DOMAIN_QUERY_PARAM_NAME = "domain"

        const val URLS_SUBDIR = "partner/urls"

    }
}
