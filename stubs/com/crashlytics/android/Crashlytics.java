// Stand-in for Crashlytics: a crash-report service that is not rebuilt here; it only logs.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
