/*
 * Posts the user id, an order id and an answer text as JSON to the messageanswer path through
 * BaseService.executePostRequest, which signs this body into KP-Auth.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAnswerService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int orderId , String answer) {
        serviceName = getServiceName();

        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return BaseService.executePostRequest(listener);
    }

    public static String getServiceName() {
        return "messageanswer";
    }
}
