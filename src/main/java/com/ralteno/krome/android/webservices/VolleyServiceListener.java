package com.ralteno.krome.android.webservices;

import com.android.volley.VolleyError;

/**
 * Callbacks of every service. service is the name of the service that ran (its getServiceName).
 */
public interface VolleyServiceListener {

    void onServiceStarted();

    void onServiceExecuted(String service, String response);

    void onServiceFailed(String service, VolleyError error);
}
