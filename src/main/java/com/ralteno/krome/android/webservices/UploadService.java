/*
 * Uploads a file stream and its name as a multipart request. The user id and an optional folder id
 * are first put in the shared JSON body, then executeMultipartRequest builds and returns the
 * request.
 */
package com.ralteno.krome.android.webservices;

import com.ralteno.krome.android.entities.User;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends BaseService {

    public static MultipartRequest executeRequest(VolleyServiceListener listener, InputStream file, String filename, int folderId) {

        serviceName = getServiceName();
        jsonRequest = new JSONObject();

        try {
            jsonRequest.put("userId", User.getInstance().getId());

            // A folderId of zero or less leaves the key out, so the body carries only userId.
            if (folderId > 0) {
                jsonRequest.put("folderId", folderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executeMultipartRequest(listener, file, filename);
    }

    public static String getServiceName() {
        return "upload";
    }

}
