/*
 * Builds the create-order JSON body from the current user, a photo string, the tag manager's edit
 * data, the photo and invoice ids and a token. It posts that body through
 * BaseService.executePostRequest to the createorder path.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, String thumbImage, int photoId, String nonce, Invoice invoice) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("photo", thumbImage);
            jsonRequest.put("editRequest", TagsManager.getInstance().getCreateOrderJSONArray());
            // referenceCount is only sent when at least one reference photo exists.
            if (TagsManager.getInstance().getReferencePhotoCount() > 0) {
                jsonRequest.put("referenceCount", TagsManager.getInstance().getReferencePhotoCount());
            }
            jsonRequest.put("photoId", photoId);
            jsonRequest.put("invoiceId", invoice.getId());
            jsonRequest.put("token", nonce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return BaseService.executePostRequest(listener);
    }

    public static String getServiceName() {
        return "createorder";
    }
}
