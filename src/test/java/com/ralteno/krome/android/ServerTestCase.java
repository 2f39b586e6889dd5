package com.ralteno.krome.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, started in-process on the port that the
 * app's base-URL setting names, with fresh state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static final String SERVER = "http://127.0.0.1:8765";

    static {
        // The server is stopped after each test: a kept-alive connection to the last one would fail the next call.
        System.setProperty("http.keepAlive", "false");
    }

    @Before
    public void startServer() throws Exception {
        BackendServer.start(8765);
        User.clearInstance();
        Session.clearInstance();
        OrdersManager.clearInstance();
        TagsManager.clearInstance();
        // A fresh install: the device is not yet known to the fresh server.
        Device.getInstance().setId(-1);
        Device.getInstance().setToken("");
        EditOptionsManager.getInstance();
        EditOptionsManager.clearInstance();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Lets the main looper run (Volley and AsyncTask replies arrive there) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher with the given intent and returns the intent of the screen it routes on to. */
    protected static Intent launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * An account made on the server through its sign-up call, and signed in on this device as the app keeps it.
     * Returns the user's id.
     */
    protected static int signedInUser(String email) throws Exception {
        String password = Base64.encodeToString("secret".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        JSONObject auth = new JSONObject().put("authType", "KR").put("email", email).put("password", password);
        JSONObject body = new JSONObject().put("auth", auth).put("name", "Test").put("lastName", "User");
        int id = new JSONObject(post("/api/signup", body)).getInt("userId");
        User.getInstance().setId(id);
        User.getInstance().setEmail(email);
        User.getInstance().setName("Test");
        User.saveToPreferences(RuntimeEnvironment.getApplication());
        return id;
    }

    /** A signed-in user who already has one (free) order, so the loyalty discount applies and payment is due. */
    protected static int returningCustomer(String email) throws Exception {
        int id = signedInUser(email);
        placedOrder(id, "JPEG".getBytes(StandardCharsets.UTF_8), false);
        return id;
    }

    /**
     * An order placed on the server as the app places it: the photo uploaded, an invoice for one request, the
     * order created. Paid: with the coupon SAVE20, which takes the place of the first order's free (watermarked)
     * preview, so the card pays; otherwise a user's first order is that preview and later ones are paid by card.
     * Returns {orderId, photoId}.
     */
    protected static int[] placedOrder(int userId, byte[] photo, boolean paid) throws Exception {
        String boundary = "b0undary";
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        upload.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"body\"\r\n\r\n"
                + new JSONObject().put("userId", userId) + "\r\n--" + boundary + "\r\nContent-Disposition: form-data;"
                + " name=\"file\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        upload.write(photo);
        upload.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        int photoId = new JSONObject(call("POST", "/api/upload", "multipart/form-data; boundary=" + boundary,
                upload.toByteArray())).getInt("photoId");
        JSONArray options = new JSONArray().put(new JSONObject().put("code", "skin").put("count", 1));
        JSONObject invoice = new JSONObject().put("type", 0).put("editOptions", options);
        if (paid) {
            invoice.put("promoCode", "SAVE20");
        }
        int invoiceId = new JSONObject(post("/api/invoice/" + userId, invoice)).getInt("invoiceId");
        JSONArray requests = new JSONArray().put(new JSONObject().put("code", "skin").put("comment", "").put("index", 1));
        int orderId = new JSONObject(post("/api/createorder", new JSONObject().put("userId", userId).put("photoId", photoId)
                .put("invoiceId", invoiceId).put("token", "card-nonce").put("editRequest", requests))).getInt("orderId");
        return new int[] {orderId, photoId};
    }

    /** The editors' interface completes the order with this result photo. */
    protected static void complete(int orderId, byte[] result) throws Exception {
        call("POST", "/operator/complete?orderId=" + orderId, result);
    }

    /** The orders as the editors' interface lists them. */
    protected static JSONArray operatorOrders() throws Exception {
        return new JSONObject(call("GET", "/operator/orders", null)).getJSONArray("orders");
    }

    /** Completes a summary up to the payment screen: the drop-in is started for a result. */
    protected static Intent checkout(Activity summary) {
        summary.findViewById(R.id.btn_complete_order).performClick();
        waitFor(() -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        Intent dropIn = shadowOf(summary).getNextStartedActivityForResult().intent;
        shadowOf(summary).getNextStartedActivity();
        assertEquals(BraintreePaymentActivity.class.getName(), dropIn.getComponent().getClassName());
        return dropIn;
    }

    /** Runs the drop-in stand-in and hands its answer back to the summary. */
    protected static void payOrRefuse(Activity summary, Intent dropIn) {
        Activity payment = Robolectric.buildActivity(BraintreePaymentActivity.class, dropIn).setup().get();
        shadowOf(summary).receiveResult(dropIn, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a JSON body to the server, as the app's services do. */
    protected static String post(String path, JSONObject body) throws Exception {
        return call("POST", path, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Calls the server directly, as the editors' interface or another client does. */
    protected static String call(String method, String path, byte[] body) throws Exception {
        return call(method, path, null, body);
    }

    private static String call(String method, String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
