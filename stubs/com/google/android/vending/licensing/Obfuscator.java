// Stand-in for Play licensing's Obfuscator: part of a licence service that is not rebuilt here.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
