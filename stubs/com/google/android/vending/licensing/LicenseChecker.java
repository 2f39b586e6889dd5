// Stand-in for Play licensing's LicenseChecker: a licence server that is not rebuilt here; it always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * There is no licence server here, so no copy can be shown to be licensed: every check answers
 * dontAllow(Policy.NOT_LICENSED). The key is not read.
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
