// Stand-in for the Facebook SDK's AccessToken: part of a sign-in service that is not rebuilt here.
package com.facebook;

import android.accounts.Account;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The token of one login with a Facebook account on the device. It remembers the account and the
 * read permissions granted, which the Graph /me stand-in answers from.
 */
public class AccessToken {

    private final String mToken;
    private final Account mAccount;
    private final Set<String> mPermissions;

    public AccessToken(String token, Account account, Collection<String> permissions) {
        mToken = token;
        mAccount = account;
        mPermissions = new HashSet<String>(permissions);
    }

    public String getToken() {
        return mToken;
    }

    Account getAccount() {
        return mAccount;
    }

    boolean hasPermission(String permission) {
        return mPermissions.contains(permission);
    }
}
