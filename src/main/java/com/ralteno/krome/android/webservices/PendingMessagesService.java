/*
 * Fetches message info for the current user by GET. The service name, and a URL built from it and
 * the user id, go into shared base-class fields before executeGetRequest runs.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.toolbox.StringRequest;
import com.ralteno.krome.android.entities.User;

public class PendingMessagesService extends BaseService {

    public static StringRequest executeRequest(VolleyServiceListener listener) {

        serviceName = getServiceName();
        getServiceUrl = formatGetUrl(serviceName, User.getInstance().getId());

        return executeGetRequest(listener);
    }

    public static String getServiceName() {
        return "messageinfo";
    }

}
