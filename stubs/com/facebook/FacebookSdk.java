// Stand-in for the Facebook SDK's FacebookSdk: set-up of a sign-in service that is not rebuilt here.
package com.facebook;

import android.content.Context;

/**
 * Keeps the application context for the parts of the stand-in that have no context of their own
 * (ShareDialog.canShow).
 */
public final class FacebookSdk {

    private static Context sContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return sContext;
    }
}
