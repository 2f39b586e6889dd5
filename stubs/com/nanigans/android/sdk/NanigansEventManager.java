// Stand-in for the Nanigans SDK's NanigansEventManager: a tracking service that is not rebuilt here; it only logs.
package com.nanigans.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Logs the events it is given while tracking is enabled.
 */
public class NanigansEventManager {

    public enum TYPE {
        PURCHASE,
        USER
    }

    private static final String TAG = "NanigansEventManager";

    private static NanigansEventManager sInstance;

    private boolean mTrackingEnabled = true;
    private String mUserId;

    private NanigansEventManager() {
    }

    public static synchronized NanigansEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new NanigansEventManager();
        }
        return sInstance;
    }

    public void onActivityCreate(Context context, String fbAppId, int appId) {
        Log.d(TAG, "set up for app " + appId + ", Facebook app " + fbAppId);
    }

    public void setDebug(boolean debug) {
    }

    public void setTrackingEnabled(boolean enabled) {
        mTrackingEnabled = enabled;
    }

    public void onDestroy() {
        Log.d(TAG, "destroyed");
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void trackUserRegistration(String userId, NanigansEventParameter... parameters) {
        log("registration of " + userId, parameters);
    }

    public void trackUserLogin(String userId, NanigansEventParameter... parameters) {
        log("login of " + userId, parameters);
    }

    public void trackAppLaunch(String link) {
        log("app launch " + link);
    }

    public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... parameters) {
        log(type + " " + name, parameters);
    }

    /**
     * Events are only written to the debug log here, whereas the real SDK sends them to Nanigans'
     * servers.
     */
    private void log(String event, NanigansEventParameter... parameters) {
        if (mTrackingEnabled) {
            Log.d(TAG, "user " + mUserId + ": " + event + " " + Arrays.toString(parameters));
        }
    }
}
