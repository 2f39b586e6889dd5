// Stand-in for the Facebook SDK's GraphRequest: part of a sign-in service that is not rebuilt here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Graph /me, answered from the Facebook account on the device that the token was given for: the
 * id is derived from the account name, the email is the account name (when "email" was granted)
 * and the name parts come from the account name's local part ("jane.doe@..." is Jane Doe). Only
 * the fields asked for in the "fields" parameter are returned; without it, id and name.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    JSONObject me = me();
                    FacebookRequestError error = me == null ? new FacebookRequestError("no valid access token") : null;
                    mCallback.onCompleted(me, new GraphResponse(error));
                }
            }
        });
    }

    private JSONObject me() {
        if (mAccessToken == null || mAccessToken.getAccount() == null) {
            return null;
        }
        String accountName = mAccessToken.getAccount().name;
        String fields = mParameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", userId(accountName));
                } else if (field.equals("email")) {
                    if (mAccessToken.hasPermission("email") && accountName.contains("@")) {
                        me.put("email", accountName);
                    }
                } else if (field.equals("first_name")) {
                    me.put("first_name", nameParts(accountName)[0]);
                } else if (field.equals("last_name")) {
                    me.put("last_name", nameParts(accountName)[1]);
                } else if (field.equals("name")) {
                    String[] parts = nameParts(accountName);
                    me.put("name", (parts[0] + " " + parts[1]).trim());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }

    /** A stable numeric id for the account name, 15 digits long. */
    private static String userId(String accountName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(Charset.forName("UTF-8")));
            BigInteger number = new BigInteger(1, digest).mod(BigInteger.TEN.pow(14));
            return BigInteger.TEN.pow(14).add(number).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** First and last name from the local part of the account name; the last may be empty. */
    private static String[] nameParts(String accountName) {
        int at = accountName.indexOf('@');
        String local = at >= 0 ? accountName.substring(0, at) : accountName;
        String[] words = local.split("[._\\-+]+");
        String first = words.length > 0 ? capitalize(words[0]) : "";
        StringBuilder last = new StringBuilder();
        for (int i = 1; i < words.length; i++) {
            if (last.length() > 0) {
                last.append(' ');
            }
            last.append(capitalize(words[i]));
        }
        return new String[] {first, last.toString()};
    }

    private static String capitalize(String word) {
        if (word.isEmpty()) {
            return word;
        }
        return word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
    }
}
