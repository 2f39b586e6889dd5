/*
 * Posts a password reset. The email, and the temporary and new passwords each Base64 encoded, go
 * into the shared JSON body that executePostRequest sends.
 */
package com.ralteno.krome.android.webservices;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, String email, String tempPass, String newPass) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("email", email);
            // A null password throws a NullPointerException here, which the JSONException catch
            // does not handle. Base64.DEFAULT ends the output with a newline, and that newline is
            // sent as part of the value.
            jsonRequest.put("tempPassword", Base64.encodeToString(tempPass.getBytes(), Base64.DEFAULT));
            jsonRequest.put("newPassword", Base64.encodeToString(newPass.getBytes(), Base64.DEFAULT));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "restorepassword";
    }

}
