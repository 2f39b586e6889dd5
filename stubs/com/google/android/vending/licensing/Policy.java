// Stand-in for Play licensing's Policy: part of a licence service that is not rebuilt here.
package com.google.android.vending.licensing;

/**
 * Reasons a licence check reports to its callback.
 */
public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
