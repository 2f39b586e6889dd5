/*
 * Posts the invoice type, an optional promo code and the tag manager's edit options to
 * "invoice/<userId>" via BaseService.executePostRequest.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateInvoice extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, InvoiceType type) {
        // The empty coupon code leaves promoCode out of the body.
        return executeRequest(listener, type, "");
    }

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, InvoiceType type, String couponCode) {
        // serviceName carries the user id because executePostRequest builds its URL from
        // serviceName. formatGetUrl also sets lastParam, which is not signed here because a body
        // exists.
        serviceName = formatGetUrl(getServiceName(), User.getInstance().getId());

        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("type", type.value);
            if (!couponCode.isEmpty()) {
                jsonRequest.put("promoCode", couponCode);
            }
            jsonRequest.put("editOptions", TagsManager.getInstance().getInvoiceJSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return BaseService.executePostRequest(listener);
    }

    public static String getServiceName() {
        return "invoice";
    }
}
