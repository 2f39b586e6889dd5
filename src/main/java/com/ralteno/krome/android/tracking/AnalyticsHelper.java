package com.ralteno.krome.android.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.entities.Session;

public class AnalyticsHelper {
    // Category
    //category (Required): This is the general name of the events you are tracking, and is often referred to as the "event group." For example, actions related to sharing on facebook would all be under the same "Facebook" event category.

    // Action
    //action (Required): This is the name of the event you are tracking. It is the type of interaction the user had with the event category. In our example, for the "Facebook" event category, some actions of interest include "Clicked Like Button" and "Clicked Share".

    // Label
    //label (Optional): Additionally, you may want provide more detailed information or categorization for your events.
    // This is a good place to put things such as file names of downloads, the current level
    // of the game you are playing, or the area within your map that was clicked.
    // In the "Clicked Share" example, the possible values may be:
    // "Clicked Share - Twitter", "Clicked Share - Facebook", and "Clicked Share - Email".

    // Value
    //value (Optional): Extra information for this event in the form of an integer; the double passed in is truncated.

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0);
    }

    /**
     * Sends nothing while analytics is disabled in the session. The value is cast to long, which
     * truncates toward zero, so 2.9 is sent as 2 and -1.5 as -1.
     */
    public static void trackEvent(String category, String action, String label, double value) {
        if (Session.getInstance().isGoogleAnalyticsEnabled()) {
            // Get tracker.
            Tracker t = MyApplication.getTracker(MyApplication.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue((long) value)
                    .build());
        }
    }

    /**
     * The screen name is set on the shared app tracker, so later hits from that tracker carry it
     * too until it is set again.
     */
    public static void trackScreenview(String screenName) {
        if (Session.getInstance().isGoogleAnalyticsEnabled()) {
            // Get tracker.
            Tracker t = MyApplication.getTracker(MyApplication.TrackerName.APP_TRACKER);
            // Set screen name.
            t.setScreenName(screenName);
            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sent as a screen view, not an event. Dimension 1 is the order type and 2 the promotion code;
     * metrics 1 and 2 are discount and credits, as in trackPurchase, so keep those indices in
     * step. Metric 3 is the total.
     */
    public static void trackOrderSummary(String screenName, String orderType, String promotionCode, double discount, double credits, double total) {

        if (Session.getInstance().isGoogleAnalyticsEnabled()) {
            // Get tracker.
            Tracker t = MyApplication.getTracker(MyApplication.TrackerName.APP_TRACKER);
            // Set screen name.
            t.setScreenName(screenName);

            // Send a screen view.
            t.send(new HitBuilders.
                    AppViewBuilder()
                    .setCustomDimension(1, orderType)
                    .setCustomDimension(2, promotionCode)
                    .setCustomMetric(1, (float)discount)
                    .setCustomMetric(2, (float)credits)
                    .setCustomMetric(3, (float)total)
                    .build());
        }
    }

    /**
     * Uses the separate ecommerce tracker. The transaction goes first, then one item with quantity
     * 1 that reuses transactionId as its SKU. Tax and shipping are always 0 and currency always
     * USD. Amounts are cast to float for the custom metrics.
     */
    public static void trackPurchase(String transactionId, String token, double orderTotal, String orderType, String promotionCode, double price, double discount, double credits) {
        if (Session.getInstance().isGoogleAnalyticsEnabled()) {
            // Transaction
            Tracker t2 = MyApplication.getTracker(MyApplication.TrackerName.ECOMMERCE_TRACKER);
            t2.send(new HitBuilders.TransactionBuilder()
                    .setTransactionId(transactionId)
                    .setAffiliation("Krome")
                    .setRevenue(orderTotal)
                    .setTax(0)
                    .setShipping(0)
                    .setCurrencyCode("USD")
                    .setCustomMetric(1, (float) discount)
                    .setCustomMetric(2, (float) credits)
                    .setCustomDimension(1, orderType)
                    .setCustomDimension(2, promotionCode)
                    .build());
            t2.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionId)
                    .setName("Krome Retouch")
                    .setSku(transactionId)
                    .setCategory("Retouch")
                    .setPrice(price)
                    .setQuantity(1L)
                    .setCurrencyCode("USD")
                    .setCustomMetric(1, (float) discount)
                    .setCustomMetric(2, (float) credits)
                    .setCustomDimension(1, orderType)
                    .setCustomDimension(2, promotionCode)
                    .build());

        }
    }
}
