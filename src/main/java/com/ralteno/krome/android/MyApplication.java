package com.ralteno.krome.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralteno.krome.android.database.DatabaseManager;
import com.ralteno.krome.android.utils.NetworkHelper;
import com.ralteno.krome.android.utils.ToastManager;

import java.util.HashMap;

/**
 * The application class. It keeps the application context for the classes that have none of
 * their own, and sets up the helpers whose init must run before they are used.
 */
public class MyApplication extends Application {

    /**
     * Google Analytics property the trackers send to.
     */
    private static final String PROPERTY_ID = "UA-00000000-1";

    /**
     * Set when a summary screen goes to the background and cleared by every screen coming to the
     * foreground. The cart reminder is only shown while it is set.
     */
    public static boolean displayNotification = false;

    private static Context sContext;

    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first: Session, User and Order.Status read resources through it.
        sContext = getApplicationContext();

        DatabaseManager.init(sContext);
        NetworkHelper.init(sContext);
        ToastManager.init(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * One tracker per name, created on first use.
     */
    public static synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(sContext);
            Tracker t = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
