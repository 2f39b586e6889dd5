package com.ralteno.krome.android.webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralteno.krome.android.MyApplication;

/**
 * Holds the app's single Volley request queue, created on first use with the application context.
 */
public class VolleyHelper {

    private static RequestQueue mRequestQueue;

    private VolleyHelper() {
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MyApplication.getContext());
        }
        return mRequestQueue;
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels every queued request with this tag. Services tag their requests with their name.
     */
    public static void cancelRequest(String tag) {
        getRequestQueue().cancelAll(tag);
    }
}
