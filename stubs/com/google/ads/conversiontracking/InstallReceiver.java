// Stand-in for the AdWords conversion tracking SDK's InstallReceiver: an ad service that is not rebuilt here; it logs and keeps the referrer.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the install referrer from an install broadcast and keeps the last one in
 * {@link #lastReferrer}.
 */
public class InstallReceiver extends BroadcastReceiver {

    public static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            lastReferrer = referrer;
        }
        Log.d("InstallReceiver", "install referrer " + referrer);
    }
}
