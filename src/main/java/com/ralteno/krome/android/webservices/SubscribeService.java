/*
 * Posts a subscription with the current user id, the plan key and the nonce under the short keys
 * uid, pid and non, through executePostRequest.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, String plankey, String nonce) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("uid", User.getInstance().getId());
            // The plan key goes in as a string, while the promo call puts a number under the same
            // pid key.
            jsonRequest.put("pid", plankey);
            jsonRequest.put("non", nonce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "subscribe";
    }

}
