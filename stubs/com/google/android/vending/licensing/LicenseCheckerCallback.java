// Stand-in for Play licensing's LicenseCheckerCallback: part of a licence service that is not rebuilt here.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
