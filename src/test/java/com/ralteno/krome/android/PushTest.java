/*
 * Each test sets up a user or a setting, then push broadcasts an intent shaped like a GCM message,
 * waits for the receiver to start a service, checks that it is GcmIntentService and runs its
 * onHandleIntent directly. The notifications it posts are read from the shadow notification
 * manager. screenAfterTapping takes the intent wrapped in a notification, passes it through
 * launch, checks that it leads to MainActivity, builds that activity and returns the fragment in
 * content_frame. signedInUser, waitFor and launch come from ServerTestCase.
 */
package com.ralteno.krome.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.ralteno.krome.android.ui.MainActivity;
import com.ralteno.krome.android.ui.fragments.MyOrdersFragment;
import com.ralteno.krome.android.ui.fragments.NewsfeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message reaches the app's receiver, its service posts the notification (as the notifications
 * setting allows), and the notification's tap goes through the launcher to the screen the message names.
 */
public class PushTest extends ServerTestCase {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's notification manager, so the tests can count and read the notifications
     * that were posted.
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void orderMessageOpensMyOrders() throws Exception {
        signedInUser("pat@example.com");
        // A message with the "or" extra, which this test expects to lead to the orders page.
        push(new Intent().putExtra("or", "7").putExtra("message", "Your photo is ready"));

        // get(0) needs at least one posted notification. Its title must be the app name and its
        // text the message extra.
        Notification notification = mNotifications.getAllNotifications().get(0);
        assertEquals(mApp.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("Your photo is ready", shadowOf(notification).getContentText().toString());
        assertTrue(screenAfterTapping(notification) instanceof MyOrdersFragment);
    }

    @Test
    public void newsfeedMessageOpensTheNewsfeed() throws Exception {
        signedInUser("nia@example.com");
        // With "src" set to "1" instead of "or", the tap is expected to land on NewsfeedFragment.
        push(new Intent().putExtra("src", "1").putExtra("message", "New photos on the newsfeed"));

        assertTrue(screenAfterTapping(mNotifications.getAllNotifications().get(0)) instanceof NewsfeedFragment);
    }

    @Test
    public void notificationsSettingOffKeepsItSilent() {
        // The flag is stored under the string of the settings_notifications id, and commit writes
        // it at once, so the service already sees it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.id.settings_notifications), false).commit();
        push(new Intent().putExtra("src", "2").putExtra("message", "Your photo is ready"));

        // The service ran, yet it posted nothing.
        assertEquals(0, mNotifications.size());
    }

    /** Broadcasts the message as GCM delivers it and runs the service the receiver starts. */
    private void push(Intent message) {
        // The RECEIVE action and the package category are what a GCM receiver filters on.
        mApp.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName()));
        // The receiver starts the service rather than doing the work itself, so the test waits
        // until a started service is recorded.
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work runs in the test thread before
        // the assertions.
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
    }

    /** Taps the notification: the launcher it opens routes on to the main screen, whose shown page is returned. */
    private static Fragment screenAfterTapping(Notification notification) {
        // getSavedIntent gives the intent that the notification's PendingIntent wraps.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent next = launch(tap);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> true);
        // The fragment in content_frame is the page that the main screen shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
