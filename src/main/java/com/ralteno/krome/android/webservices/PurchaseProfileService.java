/*
 * Requests the purchase profile of the current user by GET, using a URL stored in the shared
 * base-class field.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

public class PurchaseProfileService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener, boolean isUpgrade) {

        serviceName = getServiceName();

        // An upgrade passes an extra "t" argument to formatGetUrl. Otherwise only the service name
        // and user id are used.
        if (isUpgrade) {
            getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId(), "t");
        } else {
            getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId());
        }

        return executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "purchaseprofile";
    }

}
