/*
 * Posts the current user's id and a given file name as form parameters to the createfolder
 * endpoint, without BaseService's shared state. The response text passes through
 * VolleyManager.formatResponse before reaching the listener.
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

public class CreateFolderService {
    private static String serviceName = "createfolder";

    public static StringRequest executeRequest(final String filename, final VolleyServiceListener listener) {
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
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                Map<String, String> subMap = VolleyManager.getParams();

                subMap.put("\"uid\"", "\"" + User.getInstance().getId() + "\"");
                // The file name is placed between the quotes exactly as given.
                subMap.put("\"fn\"", "\"" + filename + "\"");

                map.put(serviceName, subMap.toString());
                Log.d("Volley", serviceName  + ": " + map.toString());
                return map;
            }
        };

        sr.setTag(serviceName);
        VolleyHelper.addRequest(sr);
        return sr;
    }




}
