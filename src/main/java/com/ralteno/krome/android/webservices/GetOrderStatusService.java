/*
 * Sends a GET to "orderstatus/<userId>/<orderId>" through BaseService, so the order id is the
 * lastParam signed into KP-Auth, e.g. "203" for "orderstatus/15/203".
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

public class GetOrderStatusService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener, int orderId) {
        serviceName = getServiceName();

        getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId(), orderId);
        return BaseService.executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "orderstatus";
    }
}
