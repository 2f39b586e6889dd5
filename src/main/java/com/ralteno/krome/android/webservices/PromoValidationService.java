/*
 * Posts a promo code for validation. The JSON body holds the user id, a fixed pid and the code,
 * and it is stored in the shared base-class field because executePostRequest receives only the
 * listener.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoValidationService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, String code) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("uid", User.getInstance().getId());
            jsonRequest.put("pid", 7);
            jsonRequest.put("c", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "validation";
    }

}
