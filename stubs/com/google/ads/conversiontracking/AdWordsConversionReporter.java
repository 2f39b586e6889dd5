// Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter: an ad service that is not rebuilt here; it only logs.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.d("AdWordsConversion", "conversion " + conversionId + "/" + label + " value " + value + (isRepeatable ? " (repeatable)" : ""));
    }
}
