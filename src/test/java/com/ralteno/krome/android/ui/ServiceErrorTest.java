/*
 * Feeds BaseActivity.onServiceFailed hand-built Volley errors and checks, for each status code,
 * whether an alert comes up and what it says. A real sign-in with a wrong password against the
 * test server covers the toast path. alertFor compares how many dialogs were shown before and
 * after each call, so one activity can take many failures in a row.
 */
package com.ralteno.krome.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.webservices.SignInService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * How every screen answers a failed service call (BaseActivity.onServiceFailed), by status code.
 */
public class ServiceErrorTest extends ServerTestCase {

    private BaseActivity mActivity;

    /** The message of the alert the failure put up, or null when it put up none. */
    private String alertFor(VolleyError error) {
        // The shown-dialog list keeps growing across calls in one test, so only a change in its
        // size shows that this call put up a dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        mActivity.onServiceFailed("service", error);
        // Idling the main looper lets anything the failure posted run before the dialogs are
        // counted again.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getShownDialogs().size() == shown) {
            return null;
        }
        // The cast assumes the new dialog is an AlertDialog; any other dialog type would throw
        // ClassCastException here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /**
     * Wraps a response with the given status and UTF-8 body, not marked as unmodified, with zero
     * network time and no headers.
     */
    private static VolleyError status(int code, String body) {
        return new VolleyError(new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8), false, 0,
                Collections.<com.android.volley.Header>emptyList()));
    }

    @Test
    public void failuresMapToAlertToastOrNoInternetByStatus() throws Exception {
        mActivity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // A wrong password as the server answers it: 401 gives a toast with its error.
        signedInUser("ann@example.com");
        User.getInstance().setPassword("wrong");
        SignInService.executeRequest(mActivity, SignInService.AuthType.SytemForm, null, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email or password is not correct", ShadowToast.getTextOfLatestToast());

        // Expected mappings: 400 and 422 with a JSON body show the body's error field, 404 and a
        // timeout show the no-internet text, and 500 and 502 show the server-error text.
        assertEquals("Bad code", alertFor(status(400, "{\"error\":\"Bad code\"}")));
        assertEquals("Exists", alertFor(status(422, "{\"error\":\"Exists\"}")));
        String noInternet = mActivity.getString(R.string.error_no_internet);
        assertEquals(noInternet, alertFor(status(404, "{\"error\":\"Not found\"}")));
        assertEquals(noInternet, alertFor(new TimeoutError()));
        assertEquals(mActivity.getString(R.string.server_error), alertFor(status(500, "")));
        assertEquals(mActivity.getString(R.string.server_error), alertFor(status(502, "")));
        assertNull(alertFor(status(403, "{\"error\":\"Forbidden\"}")));
        assertNull(alertFor(status(400, "<html>Bad request</html>")));
    }
}
