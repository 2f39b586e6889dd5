// Stand-in for Google Play services' Plus Account API: part of a sign-in service that is not rebuilt here.
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    /** The name of the Google account the client is connected with, or null when not connected. */
    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account account = client.getConnectedAccount();
        return account != null ? account.name : null;
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        Log.d("Plus", "default account cleared");
    }

    public void revokeAccessAndDisconnect(GoogleApiClient client) {
        Log.d("Plus", "access revoked");
        client.disconnect();
    }
}
