/*
 * Runs Facebook and Google sign-in against the test server with a device account placed in the
 * shadow AccountManager, then checks the signed-in user, the screen's result and where the welcome
 * goes next. The same account signs in twice: first to sign up, then to sign in to an account that
 * now exists. Other cases cover having no account, a Google connection failing in the sign-in gate
 * and the dialog, and the gate a signed-out express order meets. openSignIn keeps the welcome and
 * its sign-in intent in fields so a result can later be handed back to the welcome.
 */
package com.ralteno.krome.android.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google sign-in on the welcome's sign-in screen, with the account on the device;
 * the sign-in gate a signed-out user meets when sending an order.
 */
public class SocialSignInTest extends ServerTestCase {

    /**
     * Both fields are set by openSignIn and read after the second sign-in to hand the result back
     * to the welcome.
     */
    private WelcomeActivityRedux mWelcome;
    private Intent mSignIn;

    /**
     * Granted before every test so the screens can read the accounts the tests place in the
     * AccountManager.
     */
    @Before
    public void grantAccounts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /** The login-only welcome's "Sign in" opens the screen that holds the Facebook and Google buttons. */
    private YourInformationActivity openSignIn() {
        Intent loginOnly = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivityRedux.class).putExtra("EXTRA_LOGIN_ONLY", true);
        mWelcome = Robolectric.buildActivity(WelcomeActivityRedux.class, loginOnly).setup().get();
        mWelcome.findViewById(R.id.sign_in_krome).performClick();
        // The started intent is consumed and kept in mSignIn, because receiveResult later needs
        // this exact intent.
        mSignIn = shadowOf(mWelcome).getNextStartedActivity();
        return Robolectric.buildActivity(YourInformationActivity.class, mSignIn).setup().get();
    }

    /** Taps the button with the account on the device: first a new account, then (signed out) the same again. */
    private void signsUpThenSignsInAgain(String accountType, int button) {
        // The account type is what separates the two providers; each test passes its own type
        // together with its button.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jane.doe@example.com", accountType));
        YourInformationActivity screen = openSignIn();
        screen.findViewById(button).performClick();
        // Sign-in is complete once the screen finishes itself, and a new account must then have a
        // positive id.
        waitFor(screen::isFinishing);
        int id = User.getInstance().getId();
        assertTrue(id > 0);
        assertEquals("jane.doe@example.com", User.getInstance().getEmail());
        assertEquals("Jane", User.getInstance().getName());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the account exists now: sign-up gets 422 and the app signs in to it
        User.clearInstance();
        LoginManager.getInstance().logOut();
        screen = openSignIn();
        screen.findViewById(button).performClick();
        waitFor(screen::isFinishing);
        // Getting the same id again shows the second tap reached the existing account and did not
        // make a new one.
        assertEquals(id, User.getInstance().getId());
        assertEquals("Jane", User.getInstance().getName());

        // Handing RESULT_OK back to the welcome for its sign-in request moves it on to the main
        // screen.
        shadowOf(mWelcome).receiveResult(mSignIn, Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(mWelcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebook() {
        signsUpThenSignsInAgain("com.facebook.auth.login", R.id.authButton);
    }

    @Test
    public void google() {
        signsUpThenSignsInAgain("com.google", R.id.sign_in_button);
    }

    @Test
    public void withNoAccountNothingSignsIn() {
        // No account is added here, unlike in the sign-up test.
        YourInformationActivity screen = openSignIn();
        // Facebook: the login is cancelled
        screen.findViewById(R.id.authButton).performClick();
        waitFor(() -> true);
        // The spinner must not be left showing after the cancelled Facebook login.
        assertFalse(screen.isProgressDialogShowing());

        // Google: the connection fails with nothing to resolve, and the screen says so
        screen.findViewById(R.id.sign_in_button).performClick();
        googleError(screen, null);
        // No intent-sender request means the screen did not try to resolve the failure.
        assertNull(shadowOf(screen).getLastIntentSenderRequest());

        assertFalse(screen.isFinishing());
        assertEquals("", User.getInstance().getName());
    }

    @Test
    public void signedOutOrderPassesTheSignInGate() throws Exception {
        // Writes a real 40 by 30 JPEG into the cache directory so the tag screen has an image it
        // can decode.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent express = new Intent(RuntimeEnvironment.getApplication(), ImageTagActivity.class)
                .putExtra("imagePath", Uri.fromFile(photo)).putExtra("EXTRA_ORDER_TYPE", "ORDER_TYPE_EXPRESS");
        ImageTagActivity tagging = Robolectric.buildActivity(ImageTagActivity.class, express).setup().get();
        Intent addTag = shadowOf(tagging).getNextStartedActivity();
        // The express screen's first started activity gets its result fed straight back, with the
        // request text in the dialogText extra.
        shadowOf(tagging).receiveResult(addTag, 8, new Intent().putExtra("dialogText", "Make the sky bluer"));

        // With nobody signed in, the next screen the tag screen starts is the sign-in gate.
        Intent gate = shadowOf(tagging).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        // The account is put on the device only now, after the gate has been reached.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jane.doe@example.com", "com.facebook.auth.login"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        login.findViewById(R.id.authButton).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(User.getInstance().getId() > 0);
        assertEquals("Jane", User.getInstance().getName());
    }

    /** The sign-in dialog and the order's sign-in gate: a Google sign-in that fails takes the spinner down and says so, as on the sign-in screen. */
    @Test
    public void googleFailureIsShown() throws Exception {
        // no account on the device: the connection fails with nothing to resolve
        LoginActivity gate = Robolectric.buildActivity(LoginActivity.class).setup().get();
        gate.findViewById(R.id.sign_in_button).performClick();
        // Each googleError call is passed the alert from the call before, so it waits for a new
        // alert and does not match the old one.
        AlertDialog failed = googleError(gate, null);
        YourInformationActivityDialog dialog = Robolectric.buildActivity(YourInformationActivityDialog.class).setup().get();
        dialog.findViewById(R.id.sign_in_button).performClick();
        failed = googleError(dialog, failed);

        // the account leaves the device as the connection is made: its token is refused
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("jane.doe@example.com", "com.google"));
        // Reflection swaps the dialog's Google client for one whose extra connection callback
        // removes every account on connect; the dialog's own callbacks and failure listener are
        // still registered on the new client.
        Field client = YourInformationActivityDialog.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        client.set(dialog, new GoogleApiClient.Builder(dialog).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(Bundle hint) {
                shadowOf(accounts).removeAllAccounts();
            }

            public void onConnectionSuspended(int cause) {
            }
        }).addConnectionCallbacks(dialog).addOnConnectionFailedListener(dialog).build());
        dialog.findViewById(R.id.sign_in_button).performClick();
        googleError(dialog, failed);
        assertFalse(dialog.isFinishing());
    }

    private static AlertDialog googleError(BaseActivity screen, AlertDialog before) {
        // ProgressDialog is itself an AlertDialog, so the latest alert may be the spinner; the
        // wait passes over it and over the alert given as before.
        waitFor(() -> !screen.isProgressDialogShowing() && ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The failure alert is recognised by its title.
        assertEquals("Google error", shadowOf(alert).getTitle().toString());
        return alert;
    }
}
