// Stand-in for Play licensing's ServerManagedPolicy: part of a licence service that is not rebuilt here.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Caches nothing: every check goes to the licence server stand-in.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
