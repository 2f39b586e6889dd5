/*
 * Posts the setup call with the device description as JSON and, when a user id is set, that id as
 * well, through executePostRequest.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("device", Device.getInstance().toJson());

            // An id of 0 is treated as absent, so the key is left out instead of being sent as 0.
            if (User.getInstance().getId() != 0) {
                jsonRequest.put("userId", User.getInstance().getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "setup";
    }

}
