package com.ralteno.krome.android.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicensingHelper {

    // Placeholder salt; replace with the app's own 20 random bytes.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    public static void checkLicenseStatus(Context context, final LicenseCheckerCallback callback) {
    	String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LicenseChecker mChecker = new LicenseChecker(context, new ServerManagedPolicy(context,
                new AESObfuscator(SALT, context.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

    	// Results are passed straight through to the caller's callback, unchanged.
    	mChecker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int policyReason) {
				callback.allow(policyReason);
			}

			@Override
			public void dontAllow(int policyReason) {
				callback.dontAllow(policyReason);
			}

			@Override
			public void applicationError(int errorCode) {
				callback.applicationError(errorCode);
			}
		});
    }
}
