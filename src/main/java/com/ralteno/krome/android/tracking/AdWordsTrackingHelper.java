/*
 * Reports AdWords conversions for sign-up and for purchases, and does so only while the session's
 * AdWords flag is on. Both methods send the same conversion id and choose a label. For a purchase,
 * the label is repeat-order or first-order depending on whether the User singleton already reports
 * orders. The label therefore depends on whether the user's order state has been updated before
 * the call.
 */
package com.ralteno.krome.android.tracking;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;

public class AdWordsTrackingHelper {

    private static final String CONVERSION_ID = "YOUR_ADWORDS_CONVERSION_ID";

    private static final String SIGN_UP_LABEL = "YOUR_SIGN_UP_LABEL";
    private static final String FIRST_ORDER_LABEL = "YOUR_FIRST_ORDER_LABEL";
    private static final String REPEAT_ORDER_LABEL = "YOUR_REPEAT_ORDER_LABEL";

    public static void registerUser (Context context) {
        if (Session.getInstance().isAdwordsEnabled()) {
            // track user sign up
            AdWordsConversionReporter.reportWithConversionId(context, CONVERSION_ID, SIGN_UP_LABEL, "0.00", true);
        }
    }

    public static void trackPurchase (Context context) {

        if (Session.getInstance().isAdwordsEnabled()) {

            // This is read at call time. If the new order is already counted on the user, even a
            // first order is reported with the repeat label.
            if (User.getInstance().hasOrders()) {
                AdWordsConversionReporter.reportWithConversionId(context, CONVERSION_ID, REPEAT_ORDER_LABEL, "1.00", true);
            } else {
                AdWordsConversionReporter.reportWithConversionId(context, CONVERSION_ID, FIRST_ORDER_LABEL, "1.00", true);
            }
        }

    }

}
