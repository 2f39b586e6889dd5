/*
 * Sends a GET to "getcredits/<userId>" through BaseService, e.g. "getcredits/15", with the user id
 * doubling as the signed lastParam.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

public class GetCreditsService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener) {
        serviceName = getServiceName();

        getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId());
        return BaseService.executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "getcredits";
    }
}
