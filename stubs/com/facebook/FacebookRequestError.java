// Stand-in for the Facebook SDK's FacebookRequestError: part of a sign-in service that is not rebuilt here.
package com.facebook;

/**
 * Why a Graph request got no answer.
 */
public final class FacebookRequestError {

    private final String mMessage;

    FacebookRequestError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + mMessage;
    }
}
