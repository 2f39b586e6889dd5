/*
 * Broadcast receiver that passes each intent it gets to two SDK receivers: first the AdWords
 * conversion InstallReceiver, then Branch's InstallListener. Both see the same broadcast.
 */
package com.ralteno.krome.android.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;

import io.branch.referral.InstallListener;

public class CustomInstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new InstallReceiver().onReceive(context, intent);// google
        new InstallListener().onReceive(context, intent);// branch
    }
}
