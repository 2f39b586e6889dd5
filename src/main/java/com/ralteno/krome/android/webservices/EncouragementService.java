/*
 * Posts the current user's id and an encouragement's action code as form parameters to the
 * encouragement endpoint. It keeps its own service name rather than BaseService's shared fields,
 * and the reply passes through VolleyManager.formatResponse.
 */
package com.ralteno.krome.android.webservices;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.Encouragement;
import com.ralteno.krome.android.entities.User;

import java.util.HashMap;
import java.util.Map;

public class EncouragementService {

    private static String serviceName = "encouragement";

    public static StringRequest executeRequest(final Encouragement encouragement, final VolleyServiceListener listener) {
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
                // The action code's val field is sent, quoted like the other values.
                subMap.put("\"ac\"", "\"" + encouragement.getActionCode().val + "\"");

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
