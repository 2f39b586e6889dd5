package com.ralteno.krome.android;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;

import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, started in-process on the port that the
 * app's base-URL setting names, with fresh state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static final String SERVER = "http://127.0.0.1:8765";

    @Before
    public void startServer() throws Exception {
        // Framework drawables named by class (the progress dialog's spinner) are loaded through the system
        // Resources' class loader, which under Robolectric is not the sandbox's.
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(Resources.getSystem(), getClass().getClassLoader());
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

    /**
     * An account made on the server through its sign-up call, and signed in on this device as the app keeps it.
     * Returns the user's id.
     */
    protected static int signedInUser(String email) throws Exception {
        String password = Base64.encodeToString("secret".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        JSONObject auth = new JSONObject().put("authType", "KR").put("email", email).put("password", password);
        JSONObject body = new JSONObject().put("auth", auth).put("name", "Test").put("lastName", "User");
        int id = new JSONObject(call("POST", "/api/signup", body.toString().getBytes(StandardCharsets.UTF_8))).getInt("userId");
        User.getInstance().setId(id);
        User.getInstance().setEmail(email);
        User.getInstance().setName("Test");
        User.saveToPreferences(RuntimeEnvironment.getApplication());
        return id;
    }

    /** Calls the server directly, as the editors' interface or another client does. */
    protected static String call(String method, String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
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
