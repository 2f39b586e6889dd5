/*
 * Posts a form request to the "apnstest" service carrying only the current user id, and reports
 * start, result and failure to the listener. The request is tagged with the service name and
 * queued through VolleyHelper before it is returned.
 */
package com.ralteno.krome.android.webservices;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

import java.util.HashMap;
import java.util.Map;

public class PushTestService {

    private static String serviceName = "apnstest";

    public static StringRequest executeRequest(final int rating, final VolleyServiceListener listener) {

        // Fires synchronously, before the request is built or queued.
        listener.onServiceStarted();

        StringRequest sr = new StringRequest(Request.Method.POST, VolleyManager.getCompleteUrlFromPart(serviceName), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onServiceExecuted(serviceName, VolleyManager.formatResponse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceName, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so the user id read here is the one
                // current at send time, not at the executeRequest call. The single form field
                // named "apnstest" holds the map's toString, for example {"uid"="12"}.
                Map<String, String> subMap = VolleyManager.getParams();
                subMap.put("\"uid\"", "\"" + User.getInstance().getId() + "\"");
                map.put(serviceName, subMap.toString());
                Log.d("Volley", serviceName + ": " + map.toString());

                return map;
            }
        };

        // The service name serves as the tag, the same key that VolleyHelper.cancelRequest is
        // given elsewhere.
        sr.setTag(serviceName);
        VolleyHelper.addRequest(sr);

        return sr;
    }

}
