package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * How the account's files are encrypted: with a key kept by the server (AUTO) or with the user's
 * own crypto key (MANUAL).
 */
public enum AccountSecurityType {
    AUTO,
    MANUAL
}
