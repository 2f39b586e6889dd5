/*
 * Sends GETs to geteditoptions with two path parts, the second always "split", so KP-Auth is
 * always signed from "split" as the last parameter.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;

public class GetEditOptionService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener, boolean firstTime) {
        serviceName = getServiceName();
        String param;
        // firstTime selects "first+lb+ao", otherwise "rg+lb+ao" is used, giving e.g.
        // "geteditoptions/first+lb+ao/split".
        if (firstTime)
            param = "first+lb+ao";
        else
            param = "rg+lb+ao";
        String param2 = "split";

        getServiceUrl = formatGetUrl(serviceName, param, param2);
        return BaseService.executeGetRequest(listener);
    }

    public static StringRequest executeReeditRequest(VolleyServiceListener listener) {
        serviceName = getServiceName();
        // The re-edit variant uses "re", giving "geteditoptions/re/split".
        String param = "re";
        String param2 = "split";

        getServiceUrl = formatGetUrl(serviceName, param, param2);
        return BaseService.executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "geteditoptions";
    }
}
