// Stand-in for Play licensing's AESObfuscator: part of a licence service that is not rebuilt here.
package com.google.android.vending.licensing;

/**
 * Nothing is stored by the stand-in policy, so there is nothing to obfuscate.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
