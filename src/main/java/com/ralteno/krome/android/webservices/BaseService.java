/*
 * Builds Volley requests to the backend for the service classes in this package and queues them
 * through VolleyHelper. Callers first set the shared static fields (serviceName, getServiceUrl,
 * jsonRequest, and lastParam via formatGetUrl), then call one execute method. That method reports
 * onServiceStarted, adds a KP-Auth header from VolleyManager.getCryptedJSON, and routes the
 * response or error to the listener under the service name. The fields outlive each call, so a
 * caller must set every field the chosen method reads.
 */
package com.ralteno.krome.android.webservices;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.utils.Utils;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService {
    /**
     * Headers for the request being built: VolleyManager.getHeaders plus KP-Auth, and Content-Type
     * for PUT and GET.
     */
    protected static Map<String, String> header;
    /**
     * Body for POST, PUT and multipart. PUT and multipart call toString on it, so it must be
     * non-null there, while a null value makes the POST methods sign lastParam instead.
     */
    protected static JSONObject jsonRequest;

    /**
     * URL part for POST, PUT and multipart, and the tag and callback name for all methods;
     * GenerateInvoice stores a full path such as "invoice/15" here.
     */
    protected static String serviceName = "";
    /**
     * Last parameter written by formatGetUrl; it is signed into KP-Auth by GETs, and by both POST
     * methods when jsonRequest is null.
     */
    protected static String lastParam = "";
    /**
     * URL part read by executeGetRequest and executeBodylessPostRequest, normally built with
     * formatGetUrl.
     */
    protected static String getServiceUrl = "";

    private static String JSON_CONTENT_TYPE = "application/json";

    /**
     * Sends jsonRequest as a JSON POST to serviceName and passes the response's string form, or
     * the Volley error, to the listener.
     */
    protected static JsonObjectRequest executePostRequest(final VolleyServiceListener listener) {
        listener.onServiceStarted();

        header = VolleyManager.getHeaders();
        if (jsonRequest != null) {
            // Round-trips the body through Utils.stripAccents so the sent body and the signed text
            // are both accent-free; on a parse failure the trace is printed and the unstripped
            // object is kept.
            String request = Utils.stripAccents(jsonRequest.toString());
            try {
                jsonRequest = new JSONObject(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Signs the same string the body will be serialized to, so the header and the body
            // match.
            header.put("KP-Auth", VolleyManager.getCryptedJSON(jsonRequest.toString()));
        } else {
            // Without a body the last path parameter is signed, e.g. "7" after formatGetUrl(name,
            // 15, 7).
            header.put("KP-Auth", VolleyManager.getCryptedJSON(lastParam));
        }

        // Local copies fix the name and headers at build time, so the callbacks and the sent
        // request keep them after later requests overwrite the static fields.
        final String serviceNameL = "" + serviceName;
        final Map<String, String> headerL = header;
        JsonObjectRequest sr = new JsonObjectRequest(JsonObjectRequest.Method.POST, VolleyManager.getCompleteUrlFromPart(serviceName), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onServiceExecuted(serviceNameL, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceNameL, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the map that was filled above for this request.
                return headerL;
            }
        };
        // Sets a 30-second timeout. CustomRetryPolicy.retry rethrows every error, so one failed or
        // timed-out attempt goes straight to onErrorResponse.
        sr.setRetryPolicy(new CustomRetryPolicy((int)TimeUnit.SECONDS.toMillis(30), 0, 1f));
        sr.setTag(serviceName);
        VolleyHelper.addRequest(sr);
        return sr;
    }

    /**
     * Same as executePostRequest except that the URL comes from getServiceUrl. MessageReadService
     * clears jsonRequest first, so no body is sent and lastParam is signed.
     */
    protected static JsonObjectRequest executeBodylessPostRequest(final VolleyServiceListener listener) {
        listener.onServiceStarted();

        header = VolleyManager.getHeaders();

        if (jsonRequest != null) {
            String request = Utils.stripAccents(jsonRequest.toString());
            try {
                jsonRequest = new JSONObject(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            header.put("KP-Auth", VolleyManager.getCryptedJSON(jsonRequest.toString()));
         } else {
            header.put("KP-Auth", VolleyManager.getCryptedJSON(lastParam));
        }

        final String serviceNameL = "" + serviceName;
        final Map<String, String> headerL = header;
        JsonObjectRequest sr = new JsonObjectRequest(JsonObjectRequest.Method.POST, VolleyManager.getCompleteUrlFromPart(getServiceUrl), jsonRequest, new Response.Listener<JSONObject>() {
             @Override
            public void onResponse(JSONObject response) {
                listener.onServiceExecuted(serviceNameL, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceNameL, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerL;
            }
        };
        sr.setRetryPolicy(new CustomRetryPolicy((int)TimeUnit.SECONDS.toMillis(30), 0, 1f));
        sr.setTag(serviceName);
         Log.d(serviceName, "url: " + getServiceUrl);
        VolleyHelper.addRequest(sr);
        return sr;
    }

    /**
     * Sends a JSON PUT to serviceName with an explicit Content-Type. Accents are not stripped, and
     * jsonRequest must be non-null since KP-Auth is built from its toString.
     */
    protected static JsonObjectRequest executePutRequest(final VolleyServiceListener listener) {
        listener.onServiceStarted();

        header = VolleyManager.getHeaders();
        header.put("KP-Auth", VolleyManager.getCryptedJSON(jsonRequest.toString()));
        header.put("Content-Type",JSON_CONTENT_TYPE);

        final String serviceNameL = "" + serviceName;
        final Map<String, String> headerL = header;
        JsonObjectRequest sr = new JsonObjectRequest(JsonObjectRequest.Method.PUT, VolleyManager.getCompleteUrlFromPart(serviceName), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onServiceExecuted(serviceNameL, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceNameL, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerL;
            }
        };

        // No retry policy is set, so Volley's default applies.
        sr.setTag(serviceName);
        Log.d(serviceName, "params: " + jsonRequest.toString());
        VolleyHelper.addRequest(sr);
        return sr;
    }

    /**
     * Uploads the stream under filename, together with the serialized jsonRequest, to serviceName.
     * jsonRequest must be non-null and is signed without accent stripping.
     */
    protected static MultipartRequest executeMultipartRequest(final VolleyServiceListener listener, InputStream file, String filename) {
        listener.onServiceStarted();

        header = VolleyManager.getHeaders();
        header.put("KP-Auth",VolleyManager.getCryptedJSON(jsonRequest.toString()));
        final String serviceNameL = "" + serviceName;
        final Map<String, String> headerL = header;
        MultipartRequest sr = new MultipartRequest(VolleyManager.getCompleteUrlFromPart(serviceName),file,filename,jsonRequest.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onServiceExecuted(serviceNameL, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceNameL, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerL;
            }
        };

        // Uploads get a 90-second timeout instead of 30.
        sr.setRetryPolicy(new CustomRetryPolicy((int) TimeUnit.SECONDS.toMillis(90), 3, 1f));
        sr.setTag(serviceName);
        Log.d(serviceName, "params: " + jsonRequest.toString());
        VolleyHelper.addRequest(sr);
        return sr;
    }

    /**
     * Sends a GET to getServiceUrl with KP-Auth built from lastParam, and returns the response
     * text unparsed to onServiceExecuted.
     */
    protected static StringRequest executeGetRequest(final VolleyServiceListener listener) {
        listener.onServiceStarted();

        // A null lastParam is signed as an empty string rather than passed on to getCryptedJSON.
        if (lastParam == null)
            lastParam = "";
        header = VolleyManager.getHeaders();
        header.put("KP-Auth", VolleyManager.getCryptedJSON(lastParam));
        header.put("Content-Type", JSON_CONTENT_TYPE);

        // Local copies fix the name, URL and headers at build time, so callbacks still report them
        // after later requests overwrite the static fields.
        final String serviceNameL = "" + serviceName;
        final String getServiceUrlL = "" + getServiceUrl;
        final Map<String, String> headerL = header;
        StringRequest sr = new StringRequest(StringRequest.Method.GET,VolleyManager.getCompleteUrlFromPart(getServiceUrlL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onServiceExecuted(serviceNameL, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceNameL, error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerL;
            }
        };

        sr.setTag(serviceName);
        Log.d(serviceName, "url: " + getServiceUrl);
        VolleyHelper.addRequest(sr);
        return sr;
    }

    /**
     * Joins service and each parameter's toString with slashes, and records the last parameter in
     * lastParam as a side effect. formatGetUrl("orderdetail", 15, 203) returns
     * "orderdetail/15/203" and sets lastParam to "203". A null parameter throws
     * NullPointerException.
     */
    protected static String formatGetUrl(String service, Object... params) {
        String url = service;
        for (Object object : params)
        {
            url += "/" + object.toString();
            lastParam = object.toString();
        }

        // With no parameters lastParam is cleared, so a stale value from an earlier call is not
        // signed.
        if (params.length == 0) {
            lastParam = "";
        }

        return url;
    }
}
