// Stand-in for the Facebook SDK's GraphResponse: part of a sign-in service that is not rebuilt here.
package com.facebook;

/**
 * The reply to a Graph request: the object itself is handed to the callback alongside it, and the
 * error is set when there is no object.
 */
public class GraphResponse {

    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
