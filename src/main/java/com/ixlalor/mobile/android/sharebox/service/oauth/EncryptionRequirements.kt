/*
 * Flags saying whether to ask for an encryption type and a crypto key.
 */
package com.ixlalor.mobile.android.sharebox.service.oauth

data class EncryptionRequirements(val askForEncryptionType: Boolean, val askForCryptoKey: Boolean)
