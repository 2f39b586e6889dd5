package com.ralteno.krome.android.webservices;

import android.util.Base64;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * URLs, headers, parameters and the KP-Auth signature shared by the services.
 */
public class VolleyManager {

    private VolleyManager() {
    }

    /**
     * The API base URL from the base_url setting followed by part, e.g. "signin" or
     * "orderdetail/12/345".
     */
    public static String getCompleteUrlFromPart(String part) {
        return MyApplication.getContext().getString(R.string.base_url) + part;
    }

    /**
     * A new mutable map with the headers every request carries; callers add KP-Auth and
     * Content-Type to it.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * The KP-Auth value for a body or path segment: Base64 of the SHA-256 digest of its UTF-8
     * bytes, e.g. "" gives "47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=".
     */
    public static String getCryptedJSON(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new mutable map for the form services. Its keys and values carry their own quotes, so its
     * toString joins them as JSON: {"uid":"12","fn":"a.jpg"}.
     */
    public static Map<String, String> getParams() {
        return new LinkedHashMap<String, String>() {
            @Override
            public String toString() {
                StringBuilder text = new StringBuilder("{");
                Iterator<Map.Entry<String, String>> entries = entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    text.append(entry.getKey()).append(':').append(entry.getValue());
                    if (entries.hasNext()) {
                        text.append(',');
                    }
                }
                return text.append('}').toString();
            }
        };
    }

    /**
     * A form service answer sent as a JSON string (quoted and escaped) is unwrapped to its text;
     * any other answer is returned trimmed.
     */
    public static String formatResponse(String response) {
        String text = response == null ? "" : response.trim();
        if (text.startsWith("\"")) {
            try {
                Object value = new JSONTokener(text).nextValue();
                if (value instanceof String) {
                    return (String) value;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
