package com.ralteno.krome.android.entities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton for this device: the id the server gave it in setup (-1 until then) and
 * its push registration token. Both are persisted and reloaded on first use.
 */
public class Device {
    private static final String PREF_ID = "device_id";
    private static final String PREF_TOKEN = "device_token";

    private static Device sInstance;

    private int id = -1;
    private String token = "";

    private Device() {
    }

    public static Device getInstance() {
        if (sInstance == null) {
            sInstance = new Device();
            sInstance.loadFromPreferences(MyApplication.getContext());
        }
        return sInstance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public String getAppVersion() {
        Context context = MyApplication.getContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * {"id": int, "token": str, "appVersion": str}, sent as "device" in setup.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("token", token);
        json.put("appVersion", getAppVersion());
        return json;
    }

    public void saveToPreferences(Context context) {
        SystemPreferencesHelper.savePreference(context, PREF_ID, id);
        SystemPreferencesHelper.savePreference(context, PREF_TOKEN, token);
    }

    private void loadFromPreferences(Context context) {
        id = SystemPreferencesHelper.getPreferenceInt(context, PREF_ID, -1);
        token = SystemPreferencesHelper.getPreference(context, PREF_TOKEN, "");
    }
}
