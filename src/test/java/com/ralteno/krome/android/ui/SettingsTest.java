/*
 * Opens the settings screen and checks its rows by walking the adapter of the preference list:
 * each row's key, its title and the activity a tap on it starts. Rows change with the sign-in
 * state, so row returns null for an absent key, and the tests check both presence and absence.
 * Sign-out is followed through to the welcome screen it launches, and the about row through to the
 * version text.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.fragments.SlideshowLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, sign out and about: through the settings screen's rows.
 */
public class SettingsTest extends ServerTestCase {

    /** The row with this key, or null when the screen doesn't list it (the fragment's list takes the layout's id). */
    private static Preference row(Activity settings, String key) {
        // Idles first so that rows added or swapped after a state change are in the adapter before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListView) settings.findViewById(R.id.settings_fragment)).getAdapter();
        // Linear scan: the first Preference whose key matches is returned, and items that are not
        // Preference objects are passed over.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        return null;
    }

    /** Taps the row with this key and returns the screen it started, if any. */
    private static Intent tap(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(R.id.settings_fragment);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is compared by identity with the row found by key, and row idles the
            // looper again on every pass; for an absent key row returns null, so nothing is
            // clicked.
            if (adapter.getItem(i) == row(settings, key)) {
                // No item view is passed, and the position and the id are both the index.
                list.performItemClick(null, i, i);
            }
        }
        // Returns and removes the next intent the screen started, or null when the tap started
        // none; the notifications check relies on that null.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Throws NullPointerException on a null intent, so a tap that started nothing fails here.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Signed out: the email row's title carries the not-signed text, and no sign-out row is
        // listed.
        assertEquals(settings.getString(R.string.not_signed), row(settings, "email").getTitle());
        assertNull(row(settings, "settings_sign_out"));
        assertEquals(YourInformationActivityDialog.class.getName(), target(tap(settings, "settings_create_account")));
        assertEquals(ForgotPasswordActivity.class.getName(), target(tap(settings, "forgot_password")));
        Intent welcome = tap(settings, "settings_view_welcome");
        assertEquals(WelcomeActivityRedux.class.getName(), target(welcome));
        assertTrue(welcome.getBooleanExtra("EXTRA_DEMO", false));
        assertEquals(AboutActivity.class.getName(), target(tap(settings, "settings_about_krome")));

        // notifications switch: stored where the push handler reads it
        assertNull(tap(settings, "settings_notifications"));
        // The lookup defaults to true, so reading false proves the tap stored false under this
        // key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("settings_notifications", true));

        // signing in from the sign-in row swaps it for sign out
        Intent signIn = tap(settings, "settings_sign_in");
        assertEquals(YourInformationActivityDialog.class.getName(), target(signIn));
        User.getInstance().setName("Ann");
        // The name is set before the result arrives, so whatever the screen does on RESULT_OK sees
        // a signed-in user.
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertNotNull(row(settings, "settings_sign_out"));
        assertNull(row(settings, "settings_sign_in"));
    }

    @Test
    public void signOutClearsTheUserAndOpensTheLogin() throws Exception {
        signedInUser("ann@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("ann@example.com", row(settings, "email").getTitle());
        assertNull(row(settings, "settings_sign_in"));

        // Sign-out runs on the tap itself, and the welcome intent comes back from the same call.
        Intent welcome = tap(settings, "settings_sign_out");

        assertEquals("", User.getInstance().getName());
        assertEquals("", User.getInstance().getEmail());
        assertEquals("You have been successfully logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals(WelcomeActivityRedux.class.getName(), target(welcome));
        // Building the welcome from the intent that sign-out started shows which first fragment
        // that intent leads to.
        WelcomeActivityRedux login = Robolectric.buildActivity(WelcomeActivityRedux.class, welcome).setup().get();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SlideshowLoginFragment);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity about = Robolectric.buildActivity(AboutActivity.class, tap(settings, "settings_about_krome")).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
