/*
 * Sends a bodiless GET to the echo endpoint and reports the JSON response as a string, or the
 * error, to the listener.
 */
package com.ralteno.krome.android.webservices;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Standalone class with its own static field, so it never touches the state in BaseService.
 */
public class EchoTestService {

    private static String serviceName = "echo";

    public static JsonObjectRequest executeRequest(final VolleyServiceListener listener) {
        listener.onServiceStarted();
        // A null body makes Volley send the GET without content; no retry policy is set, so
        // Volley's default applies.
        JsonObjectRequest sr = new JsonObjectRequest(JsonObjectRequest.Method.GET, VolleyManager.getCompleteUrlFromPart(serviceName), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onServiceExecuted(serviceName, response.toString());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceName, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are fetched from VolleyManager each time Volley asks for them, and
                // unlike in BaseService no KP-Auth header is added.
                return VolleyManager.getHeaders();
            }
        };

        sr.setTag(serviceName);
        // Nothing is logged after the label, as the request has no parameters.
        Log.d(serviceName, "params: ");

        VolleyHelper.addRequest(sr);
        return sr;
    }

}
