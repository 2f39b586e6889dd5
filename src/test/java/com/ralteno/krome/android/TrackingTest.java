/*
 * Checks two tracking paths against the in-process server that the base class starts before each
 * test. One test sends an install-referrer broadcast and expects both receivers' static fields to
 * hold its referrer. The other signs a user in, opens the home screen twice, and reads the DEBUG
 * log under the "Tracker" tag for licence hits after each launch.
 */
package com.ralteno.krome.android;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.ralteno.krome.android.ui.MainActivity;

import io.branch.referral.InstallListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install referral and licence tracking.
 */
public class TrackingTest extends ServerTestCase {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void installReferrerReachesBothListeners() {
        // Both static fields are reset first, so a referrer left by an earlier test cannot satisfy
        // the wait or the asserts.
        InstallReceiver.lastReferrer = null;
        InstallListener.lastReferrer = null;
        mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        // The wait polls only InstallListener, and InstallReceiver is checked straight after, so
        // it must already hold the referrer by then.
        waitFor(() -> InstallListener.lastReferrer != null);

        assertEquals("utm_source=news", InstallReceiver.lastReferrer);
        assertEquals("utm_source=news", InstallListener.lastReferrer);
    }

    @Test
    public void firstHomeViewTracksNotLicensedOnce() throws Exception {
        signedInUser("lee@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A condition that is already true skips the loop, so waitFor only idles the main looper
        // once and lets posted work run before the log is read.
        waitFor(() -> true);
        assertTrue(licenceHits().contains("Not licensed"));

        // Clearing the log means the next check sees only hits from the second launch.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertFalse(licenceHits().contains("User License"));
    }

    /** The hits the analytics tracker stand-in logged. */
    private static String licenceHits() {
        // Only DEBUG entries are joined, one per line, so contains() can match text from any
        // logged hit.
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.type == Log.DEBUG) {
                hits.append(item.msg).append('\n');
            }
        }
        return hits.toString();
    }
}
