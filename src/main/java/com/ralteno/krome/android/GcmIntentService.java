/*
 * Handles incoming GCM intents on the service's worker thread. It reads the message type and
 * extras, skips the "google.com/iid" messages, and turns send-error, deleted, regular and other
 * messages into a notification. Regular messages may carry numeric "src" and "or" values, which
 * travel into the intent that opens SplashActivity when the notification is tapped. Each exit must
 * release the wake lock taken by GcmBroadcastReceiver. Notifications are posted only while the
 * user's notification preference is on, which defaults to true.
 */
package com.ralteno.krome.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.SplashActivity;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCM Demo";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // The name given to IntentService is used to name its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras post nothing and go straight to the wake-lock release at the end.
        if (!extras.isEmpty()) {

           String from = extras.getString("from");
           // This early return skips the release at the bottom, so it must release the wake lock
           // itself first.
           if(from != null && "google.com/iid".equals(from)) {
               // no need to do anything
               Log.d("Notification", "Empty Notification upon start");
               GcmBroadcastReceiver.completeWakefulIntent(intent);
               return;
           }
            /*
             * Filter messages based on message type.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                // Zero stays in place when a key is absent or does not parse as an integer, so
                // "src" = "abc" leaves src at 0.
                int src = 0;
                int oId = 0;
                String message= "";

                if(extras.containsKey("src")) {
                    try {
                        src = Integer.valueOf(extras.getString("src"));
                    } catch (NumberFormatException e) {
                        // Ignore it
                    }
                }

                if(extras.containsKey("or")) {
                    try {
                        oId = Integer.valueOf(extras.getString("or"));
                    } catch (NumberFormatException e) {
                        // Ignore it
                    }
                }

                if(extras.containsKey("message")) {
                    message = extras.getString("message");
                }
                
                // This runs after the "message" check, so when both keys are present "mp_message"
                // wins.
                if(extras.containsKey("mp_message")) {
                    message = extras.getString("mp_message");
                }


                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(src, message, oId);
                Log.i(TAG, "Received: " + extras.toString());
            } else {
                // For any other message type, only "mp_message" supplies text, and without it the
                // notification text is empty.
                String message = "";
                if(extras.containsKey("mp_message")) {
                    message = extras.getString("mp_message");
                }

                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(message);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(int src, String msg, int oId) {
        AnalyticsHelper.trackScreenview("Notification Received");
        MixpanelHelper.trackEvent("Notification Received");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The launched activity receives src and oId as the "SRC" and "ORDER_ID" extras.
        Intent rIntent = (new Intent(GcmIntentService.this, SplashActivity.class)).putExtra("SRC", src).putExtra("ORDER_ID", oId);
        rIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent made with request code 0 before
        // creating this one, so only the newest carries live extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                rIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // Check the user's notification setting
        if(prefs.getBoolean(getString(R.id.settings_notifications), true)) {
            // Notifications are allowed
            int notifyId = (int) System.currentTimeMillis();
            mNotificationManager.notify(notifyId, notification);
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Zero for both source and order id gives the same values as a regular message without
        // "src" or "or".
        sendNotification(0, msg, 0);
    }
}
