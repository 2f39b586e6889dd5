/*
 * Sends a GET to the bare listplans path. With no parameters formatGetUrl clears lastParam, so
 * KP-Auth is signed from an empty string.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;

public class GetListPlansService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener) {
        serviceName = getServiceName();

        getServiceUrl = formatGetUrl(serviceName);
        return BaseService.executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "listplans";
    }
}
