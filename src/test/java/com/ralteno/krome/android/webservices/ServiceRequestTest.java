/*
 * Checks the Volley requests that each service's executeRequest builds and returns, inspecting
 * their URL, body and KP-Auth header without waiting for a response. KP-Auth is compared with
 * VolleyManager.getCryptedJSON of the signed text. For GET-style calls that text is the last URL
 * segment, and for POSTs it is the exact body. The User and Device singletons are filled before
 * each request is built, because the services copy those values into the bodies. The last test
 * builds several requests before any of them fails, then checks that each callback still reports
 * its own tag.
 */
package com.ralteno.krome.android.webservices;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The URLs, bodies and KP-Auth headers that the web services build, as the requests are queued.
 */
public class ServiceRequestTest extends ServerTestCase {

    /**
     * Every expected URL starts with this prefix; SERVER comes from ServerTestCase.
     */
    private static final String API = SERVER + "/api/";

    /**
     * Ignores every callback, for tests that only inspect a built request and never deliver a
     * result to it.
     */
    private final VolleyServiceListener mListener = new VolleyServiceListener() {
        @Override
        public void onServiceStarted() {
        }

        @Override
        public void onServiceExecuted(String tag, String response) {
        }

        @Override
        public void onServiceFailed(String tag, VolleyError error) {
        }
    };

    /**
     * Gives null when the service added no KP-Auth header, so callers' assertEquals then fails.
     */
    private static String auth(Request<?> request) throws Exception {
        return request.getHeaders().get("KP-Auth");
    }

    /** The body as sent; KP-Auth must sign exactly this text. */
    private static JSONObject sentBody(JsonObjectRequest request) throws Exception {
        // Decodes the bytes Volley would send, so the signature check covers the serialized text
        // rather than an object handed to the service.
        String body = new String(request.getBody(), StandardCharsets.UTF_8);
        assertEquals(VolleyManager.getCryptedJSON(body), auth(request));
        // Parsing back lets callers assert fields without depending on key order in the text.
        return new JSONObject(body);
    }

    @Test
    public void getUrlsJoinTheParamsAndSignTheLastOne() throws Exception {
        // The name and params are joined with "/", and lastParam keeps the last one as text,
        // "345"; that segment is what a GET's KP-Auth signs.
        assertEquals("orderdetail/12/345", BaseService.formatGetUrl("orderdetail", 12, 345));
        assertEquals("345", BaseService.lastParam);

        // With true, the URL carries fixed segments "first+lb+ao/split", yet the signature covers
        // only its last segment, "split".
        Request<?> options = GetEditOptionService.executeRequest(mListener, true);
        assertEquals(API + "geteditoptions/first+lb+ao/split", options.getUrl());
        assertEquals(VolleyManager.getCryptedJSON("split"), auth(options));

        // A call without params signs "", not the previous call's last segment.
        Request<?> lookbooks = GetLookbooksService.executeRequest(mListener);
        assertEquals(API + "getlookbooks", lookbooks.getUrl());
        // A literal rather than a getCryptedJSON call, so this also pins the signing output itself
        // and must change if the signing scheme changes.
        assertEquals("47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=", auth(lookbooks));
    }

    @Test
    public void formSignInSendsTheEncodedPasswordAndNoToken() throws Exception {
        // The service reads these singletons; the body assertions below show the email and the
        // device id 7 copied across.
        User.getInstance().setEmail("ann@example.com");
        User.getInstance().setPassword("secret");
        Device.getInstance().setId(7);

        // SytemForm maps to authType "KR"; the token and user id passed here are left out for this
        // type.
        JsonObjectRequest request = SignInService.executeRequest(mListener, SignInService.AuthType.SytemForm, "tok", "g1");
        assertEquals(API + "signin", request.getUrl());
        JSONObject body = sentBody(request);
        JSONObject auth = body.getJSONObject("auth");
        assertEquals("KR", auth.getString("authType"));
        assertEquals("ann@example.com", auth.getString("email"));
        // Expects an encoded form of "secret", not the plain text; the trailing newline is part of
        // the expected value.
        assertEquals("c2VjcmV0\n", auth.getString("password"));
        assertFalse(auth.has("token") || auth.has("userId"));
        assertEquals(7, body.getInt("deviceId"));
    }

    @Test
    public void socialSignUpSendsTheTokenAndNamesWithoutAccents() throws Exception {
        User.getInstance().setEmail("jose@example.com");
        // Accented names make the stripping visible: "José" must arrive as "Jose" and "Núñez" as
        // "Nunez".
        User.getInstance().setName("José");
        User.getInstance().setLastName("Núñez");
        User.getInstance().setPassword("secret");

        // Facebook maps to "FB", and the token and user id go into auth while the password set on
        // User does not.
        JsonObjectRequest request = SignUpService.executeRequest(mListener, SignInService.AuthType.Facebook, "fb-token", "fb1");
        assertEquals(API + "signup", request.getUrl());
        JSONObject body = sentBody(request);
        JSONObject auth = body.getJSONObject("auth");
        assertEquals("FB", auth.getString("authType"));
        assertEquals("fb-token", auth.getString("token"));
        assertEquals("fb1", auth.getString("userId"));
        assertFalse(auth.has("password"));
        assertEquals("Jose", body.getString("name"));
        assertEquals("Nunez", body.getString("lastName"));
    }

    @Test
    public void requestsQueuedBackToBackKeepTheirOwnSignatureAndName() throws Exception {
        // Records the tag handed to each callback, in delivery order.
        List<String> tags = new ArrayList<>();
        VolleyServiceListener listener = new VolleyServiceListener() {
            @Override
            public void onServiceStarted() {
            }

            @Override
            public void onServiceExecuted(String tag, String response) {
                tags.add(tag);
            }

            @Override
            public void onServiceFailed(String tag, VolleyError error) {
                tags.add(tag);
            }
        };
        User.getInstance().setEmail("ann@example.com");
        User.getInstance().setPassword("secret");

        // A POST and a bodyless POST, each failing after a later request has been set up.
        JsonObjectRequest signIn = SignInService.executeRequest(listener, SignInService.AuthType.SytemForm, "", "");
        // For this bodyless POST the signed text is its URL param, "5".
        JsonObjectRequest read = MessageReadService.executeRequest(listener, 5);
        // Set up after the other two so that shared static state such as BaseService.lastParam has
        // been overwritten before they are checked.
        GetLookbooksService.executeRequest(listener);
        sentBody(signIn);
        assertEquals(VolleyManager.getCryptedJSON("5"), auth(read));
        // Errors arrive in creation order, so the tags must read "signin" then "messageread", not
        // the name of a later request; the lookbooks request delivers nothing and adds no tag.
        signIn.deliverError(new VolleyError());
        read.deliverError(new VolleyError());
        assertEquals(Arrays.asList("signin", "messageread"), tags);
    }
}
