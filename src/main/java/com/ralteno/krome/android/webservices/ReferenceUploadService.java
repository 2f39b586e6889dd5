/*
 * Uploads a reference file for an order and an annotation index. The metadata goes into the shared
 * JSON body, and the stream and file name go to executeMultipartRequest, which returns the
 * MultipartRequest.
 */
package com.ralteno.krome.android.webservices;

import com.ralteno.krome.android.entities.User;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceUploadService extends BaseService {

    public static MultipartRequest executeRequest(VolleyServiceListener listener, InputStream file, String filename, int orderId, int annotationIndex) {
        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());
            jsonRequest.put("orderId", orderId);
            jsonRequest.put("annotationIndex", annotationIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The metadata must be set before this call, because only the listener, stream and name
        // are passed to it.
        return executeMultipartRequest(listener, file, filename);
    }

    public static String getServiceName() {
        return "reference";
    }

}
