/*
 * Sends a file stream and a text field as one multipart POST through Volley and hands the JSON
 * reply to a listener. The constructor builds the multipart entity once, so the parts are fixed
 * before the request is queued. Volley then calls getBodyContentType and getBody to put that
 * entity on the wire, parseNetworkResponse when a reply arrives, and deliverResponse with the
 * parsed object.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import khandroid.ext.apache.http.entity.mime.HttpMultipartMode;
import khandroid.ext.apache.http.entity.mime.MultipartEntity;
import khandroid.ext.apache.http.entity.mime.content.InputStreamBody;
import khandroid.ext.apache.http.entity.mime.content.StringBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<JSONObject> {

    /**
     * Browser-compatible mode. The entity is filled in the constructor and read by both the
     * content-type method and the body method, so the header and the body describe the same parts.
     */
    private MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    /**
     * Form field names the server receives for the stream part and the string part.
     */
    private static final String FILE_PART_NAME = "file";
    private static final String STRING_PART_NAME = "body";

    private final Response.Listener<JSONObject> mListener;
    private final InputStream mStreamPart;
    private final String mStringPart;
    private final String mFilename;

    public MultipartRequest(String url, InputStream streamPart, String filename, String stringPart, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        mFilename = filename;
        mStreamPart = streamPart;
        mStringPart = stringPart;

        // Must run after the fields above are assigned, since it reads them to build the parts.
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {
        entity.addPart(FILE_PART_NAME, new InputStreamBody(mStreamPart, mFilename));

        try {
            entity.addPart(STRING_PART_NAME, new StringBody(mStringPart));
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // Taken from the entity so the header carries the same multipart boundary that getBody
        // writes.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Writes the whole entity into memory, reading the input stream. On an IOException,
            // whatever bytes were already written are returned.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Decodes the bytes with the charset named in the response headers, then parses them
            // as one JSON object.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString), getCacheEntry());
        }
        catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, which Volley passes to the error listener instead
            // of deliverResponse.
            result = Response.error(new ParseError(e));
        }
        catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

}
