/*
 * Posts a re-edit for an order. The JSON body holds the user, order, folder, thumbnail and the
 * re-edit list from TagsManager. An optional payment token, invoice id and reference photo count
 * are added only when present, and executePostRequest sends the body. The short overload calls the
 * full one with no nonce.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ReeditService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int orderId, int folderId, String thumb) {
        // The empty nonce leaves out payToken. invoiceId is left out only if a new Invoice reports
        // an id of 0 or less.
        return executeRequest(listener, orderId, folderId, thumb, "", new Invoice());
    }

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int orderId, int folderId, String thumb, String nonce, Invoice invoice) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("folderId", folderId);
            jsonRequest.put("photo", thumb);

            // A null or empty nonce omits payToken entirely instead of sending an empty value.
            if (nonce != null && nonce.length() > 0)
                jsonRequest.put("payToken", nonce);

            if (invoice.getId() > 0)
                jsonRequest.put("invoiceId", invoice.getId());

            // The list is read from the TagsManager singleton at call time, so the edits must be
            // recorded there before this method runs.
            jsonRequest.put("reeditList", TagsManager.getInstance().getCreateOrderJSONArray());

            // A count of zero leaves refPhotoCount out of the body.
            if (TagsManager.getInstance().getReferencePhotoCount() > 0)
                jsonRequest.put("refPhotoCount", TagsManager.getInstance().getReferencePhotoCount());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executePostRequest(listener);
    }

    public static String getServiceName() {
        return "reedit";
    }

}
