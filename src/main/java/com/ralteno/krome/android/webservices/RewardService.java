/*
 * Posts a reward action for a photo in an order. The user id, action code, photo id, order id and
 * message go into the shared JSON body, which executePostRequest sends.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int pictureId, int orderId, int action, String message) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("action", action);
            // The pictureId parameter is sent under the key photoId.
            jsonRequest.put("photoId", pictureId);
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "reward";
    }

}
