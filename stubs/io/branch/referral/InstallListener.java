// Stand-in for the Branch SDK's InstallListener: an attribution service that is not rebuilt here; it logs and keeps the referrer.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the install referrer from an install broadcast and keeps the last one in
 * {@link #lastReferrer}.
 */
public class InstallListener extends BroadcastReceiver {

    public static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            lastReferrer = referrer;
        }
        Log.d("InstallListener", "install referrer " + referrer);
    }
}
