/*
 * Gives the system the binder of a stub authenticator so a sync adapter can run under a local
 * account. getAccount builds the fixed account (name "sync", type ACCOUNT_TYPE) anew on each call.
 * Of the authenticator's requests, addAccount and confirmCredentials return null, and the rest
 * throw UnsupportedOperationException.
 */
package com.mobile.indiapp.sync;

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
 * The account the sync adapter runs under: a local account with nothing to sign in to, so every
 * authenticator request is answered without a credential.
 */
public class AuthenticatorService extends Service {

    public static final String ACCOUNT_TYPE = "com.gamefun.apk2v.account";
    public static final String ACCOUNT_NAME = "sync";

    public Authenticator authenticator;

    /**
     * Account compares by name and type, so every instance returned here equals the others and
     * matches the account added to AccountManager.
     */
    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which the service lifecycle runs before any onBind, so onBind
        // always has an authenticator to return.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // AbstractAccountAuthenticator supplies the binder that AccountManager talks to; each
        // request then lands in one of the methods below.
        return authenticator.getIBinder();
    }

    public static class Authenticator extends AbstractAccountAuthenticator {
        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Gives back no result bundle; no account is created here.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            // No token exists for this account, so asking for one fails at once.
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
}
