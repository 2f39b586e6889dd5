/*
 * Posts a photo rating. The score, photo id, feedback and current user id go into the shared JSON
 * body, which executePostRequest sends.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RatePhotoService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int score, int photoId, String feedback) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("score", score);
            jsonRequest.put("photoId", photoId);
            // Put as given. JSONObject.put with a null value removes the key, so a null feedback
            // leaves the field out of the body.
            jsonRequest.put("feedback", feedback);
            jsonRequest.put("userId", User.getInstance().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "ratephoto";
    }

}
