/*
 * Posts a purchase for an order. The user id, the order id, the invoice's id and the nonce (sent
 * under the key token) go into the shared request body, and executePostRequest, given only the
 * listener, sends it.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int orderId, String nonce, Invoice invoice) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("orderId", orderId);
            // invoice must not be null, because its id is read here with no check.
            jsonRequest.put("invoiceId", invoice.getId());
            jsonRequest.put("token", nonce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "purchase";
    }

}
