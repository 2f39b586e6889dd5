/*
 * Signs in by posting an auth object plus the device token and device id. The AuthType chooses the
 * auth fields. The form type sends the stored email and the encoded password. The other types send
 * the given access token and user id together with the email.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInService extends BaseService {

    /**
     * The request sends each constant's name field, for example "GL" for Google. Google and
     * Facebook share value 1, so only name tells them apart in the request.
     */
    public enum AuthType {
        SytemForm(0, "KR", "Krome"),
        Google(1, "GL", "Google"),
        Facebook(1, "FB", "Facebook");

        public int value;
        public String name;
        public String fullName;

        private AuthType(int value, String name, String fullName) {
            this.value = value;
            this.name = name;
            this.fullName = fullName;
        }
    }

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, AuthType authType, String accessToken, String userId) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            JSONObject jsonAuth = new JSONObject();

            // For Google the auth object ends up as token, userId, authType "GL" and email, with
            // no password.
            if (authType != AuthType.SytemForm) {
                jsonAuth.put("token", accessToken);
                jsonAuth.put("userId", userId);
            }

            jsonAuth.put("authType", authType.name);
            jsonAuth.put("email", User.getInstance().getEmail());

            if (authType == AuthType.SytemForm) {
                // The password is taken from User already encoded and is never sent for the other
                // types.
                jsonAuth.put("password", User.getInstance().getPasswordEncoded());
            }

            // The auth object is nested under "auth", while the device fields sit at the top level
            // of the body.
            jsonRequest.put("auth", jsonAuth);
            jsonRequest.put("deviceToken", Device.getInstance().getToken());
            jsonRequest.put("deviceId", Device.getInstance().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "signin";
    }
}
