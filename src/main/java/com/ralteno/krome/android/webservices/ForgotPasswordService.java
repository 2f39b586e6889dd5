package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a temporary password to the email, the first step of a password reset.
 */
public class ForgotPasswordService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, String email) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "forgotpassword";
    }

}
