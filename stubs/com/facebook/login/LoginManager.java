// Stand-in for the Facebook SDK's LoginManager: a sign-in service that is not rebuilt here.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Logs in with the Facebook account on the device (account type "com.facebook.auth.login"; the
 * first one when there are several). With no such account the login is cancelled, as when the
 * user backs out of the real login screen.
 */
public class LoginManager {

    static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static LoginManager sInstance;

    private AccessToken mCurrentAccessToken;
    private boolean mLoginPending;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Used by the stand-in's LoginButton. The answer arrives on the main thread, after the caller
     * returns; a second login asked for before then is ignored, as the login screen is already up.
     */
    public void logIn(Context context, final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        if (mLoginPending) {
            return;
        }
        mLoginPending = true;
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        final Account account = accounts.length > 0 ? accounts[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoginPending = false;
                if (account == null) {
                    Log.d("LoginManager", "no Facebook account on the device; login cancelled");
                    mCurrentAccessToken = null;
                    callback.onCancel();
                    return;
                }
                mCurrentAccessToken = new AccessToken(UUID.randomUUID().toString(), account, permissions);
                callback.onSuccess(new LoginResult(mCurrentAccessToken));
            }
        });
    }

    public void logOut() {
        mCurrentAccessToken = null;
    }
}
