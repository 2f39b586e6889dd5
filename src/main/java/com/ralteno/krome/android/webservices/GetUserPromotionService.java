/*
 * Sends a GET to "getpromoinfo/<userId>" through BaseService.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

public class GetUserPromotionService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener) {
        serviceName = getServiceName();

        getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId());
        // An id of -1 or lower sends nothing and returns null, with no listener callback.
        // serviceName and getServiceUrl have already been overwritten above by then.
        return User.getInstance().getId() > -1 ? BaseService.executeGetRequest(listener) : null;
    }

    public static String getServiceName() {
        return "getpromoinfo";
    }
}
