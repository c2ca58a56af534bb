/*
 * Exposes one AbstractAccountAuthenticator to the account manager: the service builds it in
 * onCreate and hands out its binder from onBind, so every client that binds talks to the same
 * instance. addAccount and confirmCredentials answer with a null bundle, while every other
 * operation throws UnsupportedOperationException, since the account carries no credentials to
 * edit, issue or check.
 */
package com.ixlalor.mobile.android.sharebox.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator of the com.ixlalor.sosphotos.acc account type, which the system needs before the
 * app can add its account (see ShareBoxAccountUtils). The account only carries the notes and
 * gallery syncs: it holds no password or token, so adding or confirming one from the system does
 * nothing and the other operations are unsupported.
 */
public class ShareBoxAuthenticatorService extends Service {

    /**
     * Set in onCreate, which the system runs before onBind, so onBind never reads it as null.
     */
    private Authenticator mAuthenticator;

    /**
     * Static, so it keeps no reference to the enclosing service beyond the context passed to the
     * base class.
     */
    private static final class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) throws NetworkErrorException {
            // No token can be issued, since the account stores none.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onCreate() {
        // The service itself is the context the base authenticator keeps for its lifetime.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder comes from the base class, which forwards each account manager call to the
        // overrides above.
        return mAuthenticator.getIBinder();
    }
}
