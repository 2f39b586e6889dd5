// Stand-in for Google Play services' Scope: an OAuth scope of a sign-in service that is not rebuilt here.
package com.google.android.gms.common.api;

/**
 * An OAuth 2.0 scope. Its string form is the scope URI, so "oauth2:" + scope names it for a token.
 */
public final class Scope {

    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
