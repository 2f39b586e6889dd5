// Stand-in for Google Play services' GoogleAnalytics: a tracking service that is not rebuilt here.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes trackers; the trackers only log the hits they are given.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
