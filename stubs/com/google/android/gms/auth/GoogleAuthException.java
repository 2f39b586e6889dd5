// Stand-in for Google Play services' GoogleAuthException: part of a sign-in service that is not rebuilt here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
