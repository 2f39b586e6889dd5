// Stand-in for the Mixpanel SDK's MixpanelAPI: a tracking service that is not rebuilt here; it only logs.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Logs events and profile updates. The distinct id starts as a random id and becomes the id given
 * to identify.
 */
public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";

    private static final Map<String, MixpanelAPI> sInstances = new HashMap<String, MixpanelAPI>();

    private final String mToken;
    private final People mPeople = new People();
    private String mDistinctId = UUID.randomUUID().toString();

    private MixpanelAPI(String token) {
        mToken = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI(token);
            sInstances.put(token, instance);
        }
        return instance;
    }

    /**
     * Only logs here, whereas the real SDK sends the queued events and profile updates to
     * Mixpanel's servers.
     */
    public void flush() {
        Log.d(TAG, "flush");
    }

    /**
     * Super properties are logged and dropped, so later track calls don't carry them, unlike the
     * real SDK, which adds them to every event.
     */
    public void registerSuperProperties(JSONObject superProperties) {
        Log.d(TAG, "super properties " + superProperties);
    }

    public void alias(String alias, String original) {
        Log.d(TAG, "alias " + alias + " for " + original);
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, mToken + " " + mDistinctId + " event " + eventName + " " + properties);
    }

    public People getPeople() {
        return mPeople;
    }

    public class People {

        private String mPeopleId;

        People() {
        }

        public void identify(String distinctId) {
            mPeopleId = distinctId;
        }

        public void set(String property, Object value) {
            Log.d(TAG, "people " + mPeopleId + " set " + property + " = " + value);
        }

        public void setPushRegistrationId(String registrationId) {
            Log.d(TAG, "people " + mPeopleId + " push id " + registrationId);
        }

        public void trackCharge(double amount, JSONObject properties) {
            Log.d(TAG, "people " + mPeopleId + " charge " + amount + " " + properties);
        }

        public void increment(String property, double value) {
            Log.d(TAG, "people " + mPeopleId + " increment " + property + " by " + value);
        }
    }
}
