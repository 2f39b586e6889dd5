/*
 * Posts a rating for an order or a photo as a form request and reports start, success and failure
 * to a VolleyServiceListener. The two public overloads fix the rating and type and call the
 * private builder, which tags the request with the service name and queues it. The payload is a
 * single form field named after the service, whose value is the string form of a map of quoted
 * keys and values.
 */
package com.ralteno.krome.android.webservices;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.Order;
import com.ralteno.krome.android.entities.Photo;
import com.ralteno.krome.android.entities.User;

import java.util.HashMap;
import java.util.Map;

public class OrderRatingService {

    private static String serviceName = "orderRating";

    private static StringRequest executeRequest(final int id, final int rating, final int ratingType, final VolleyServiceListener listener) {

        // Fires synchronously, before the request is even built.
        listener.onServiceStarted();

        StringRequest sr = new StringRequest(Request.Method.POST, VolleyManager.getCompleteUrlFromPart(serviceName), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onServiceExecuted(serviceName, VolleyManager.formatResponse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onServiceFailed(serviceName, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                Map<String, String> subMap = VolleyManager.getParams();
                // Keys and values carry literal quotes, so for a photo with id 42 and rating 3 the
                // map holds entries such as "id"="42" and "rt"="1".
                subMap.put("\"uid\"", "\"" + User.getInstance().getId() + "\"");
                subMap.put("\"ra\"", "\"" + rating + "\"");
                subMap.put("\"rt\"", "\"" + ratingType + "\"");
                subMap.put("\"id\"", "\"" + id + "\"");
                map.put(serviceName, subMap.toString());
                Log.d("Volley", serviceName + ": " + map.toString());

                return map;
            }
        };

        sr.setTag(serviceName);
        VolleyHelper.addRequest(sr);

        return sr;
    }

    public static StringRequest executeRequest(Order order, VolleyServiceListener listener) {
        // Orders always send rating 5 with rating type 0.
        return executeRequest(order.getId(), 5, 0, listener);
    }

    public static StringRequest executeRequest(Photo photo, VolleyServiceListener listener) {
        // Photos send their own rating with rating type 1.
        return executeRequest(photo.getId(), photo.getRating(), 1, listener);
    }

}
