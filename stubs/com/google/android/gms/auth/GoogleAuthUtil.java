// Stand-in for Google Play services' GoogleAuthUtil: the token side of a sign-in service that is not rebuilt here.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives an OAuth token for a Google account on the device (type "com.google"). Each call gives a
 * new token; an account that is not on the device is refused with GoogleAuthException.
 */
public final class GoogleAuthUtil {

    private static final String ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "ya29." + UUID.randomUUID().toString().replace("-", "");
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
