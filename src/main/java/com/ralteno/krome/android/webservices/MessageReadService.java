/*
 * Sends a bodiless POST to "messageread/<userId>/<orderId>" through BaseService.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.entities.User;

public class MessageReadService extends BaseService {

    public static JsonObjectRequest executeRequest(VolleyServiceListener listener, int orderId) {
        serviceName = getServiceName();
        // Clearing the body, which may remain from an earlier POST, makes
        // executeBodylessPostRequest send no content and sign the order id (lastParam) instead.
        jsonRequest = null;
        getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId(), orderId);

        return BaseService.executeBodylessPostRequest(listener);
    }

    public static String getServiceName() {
        return "messageread";
    }
}
