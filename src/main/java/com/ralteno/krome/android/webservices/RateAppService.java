/*
 * Posts an app rating. The user id, the score, the app version from Device and the feedback go
 * into the shared request body that executePostRequest sends.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RateAppService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int score, String feedback) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("score", score);
            jsonRequest.put("appVersion", Device.getInstance().getAppVersion());
            // A space is appended, so a null feedback is sent as "null " and an empty one as " ".
            jsonRequest.put("feedback", feedback + " ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "rateapp";
    }

}
