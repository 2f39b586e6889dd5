/*
 * Registers a user by posting the same auth object as sign-in, plus the device id and token and
 * the user's name and last name from User. VolleyHelper.cancelRequest is called with the service
 * name before the new body is built.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, SignInService.AuthType authType, String accessToken, String userId) {

        serviceName = getServiceName();
        // Runs before the new request is created and queued, so a pending sign-up tracked under
        // the same name is dropped rather than sent alongside this one.
        VolleyHelper.cancelRequest(serviceName);
        jsonRequest = new JSONObject();

        try {
            JSONObject jsonAuth = new JSONObject();

            // For Facebook this yields token, userId, authType "FB" and email. Only the form type
            // adds the password below.
            if (authType != SignInService.AuthType.SytemForm) {
                jsonAuth.put("token", accessToken);
                jsonAuth.put("userId", userId);
            }

            jsonAuth.put("authType", authType.name);
            jsonAuth.put("email", User.getInstance().getEmail());

            if (authType == SignInService.AuthType.SytemForm) {
                jsonAuth.put("password", User.getInstance().getPasswordEncoded());
            }

            jsonRequest.put("auth", jsonAuth);
            jsonRequest.put("deviceId", Device.getInstance().getId());
            jsonRequest.put("deviceToken", Device.getInstance().getToken());
            // The name and last name must already be set on the User singleton, because they are
            // read at this point.
            jsonRequest.put("name", User.getInstance().getName());
            jsonRequest.put("lastName", User.getInstance().getLastName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "signup";
    }
}
