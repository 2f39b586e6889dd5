/*
 * Logs Facebook app events for registration, sign-in, purchases, share intents and print intents,
 * all through one lazily created AppEventsLogger. Each public method first checks the session's
 * Facebook flag and does nothing when it is off. Each builds a Bundle of string parameters;
 * registration, sign-in and purchase events also carry the current user's type from the User
 * singleton.
 */
package com.ralteno.krome.android.tracking;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.SignInService;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookTrackingHelper {

    private static AppEventsLogger logger;

    /**
     * Creates the logger from the application context on the first call and returns that same
     * logger on every later call.
     */
    private static AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(MyApplication.getContext());
        }
        return logger;
    }

    /**
     * Registration uses the SDK's standard completed-registration event name. loginUser below
     * sends the same three parameters under the custom name "Sign In", with action set to signin.
     */
    public static void registerUser(SignInService.AuthType authType) {
        if (Session.getInstance().isFacebookEnabled()) {
            Bundle params = new Bundle();
            params.putString("target", authType.fullName);
            params.putString("action", "signup");
            params.putString("user type", User.getInstance().getUserType());
            getLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        }
    }

    public static void loginUser(SignInService.AuthType authType) {
        if (Session.getInstance().isFacebookEnabled()) {
            Bundle params = new Bundle();
            params.putString("target", authType.fullName);
            params.putString("action", "signin");
            params.putString("user type", User.getInstance().getUserType());
            getLogger().logEvent("Sign In", params);
        }
    }

    /**
     * Amounts are sent as strings formatted by Utils.formatTwoDecimals, while orderTotal goes to
     * logPurchase as a BigDecimal in USD.
     */
    public static void trackPurchase(double orderTotal, String id, String orderType, String promoCode, double price, double discount, double credits, boolean isEditing, String flow) {
        if (Session.getInstance().isFacebookEnabled()) {
            Bundle params = new Bundle();
            params.putString("order type", orderType);
            params.putString("promotion code", promoCode);
            params.putString("discount", Utils.formatTwoDecimals(discount));
            params.putString("credits", Utils.formatTwoDecimals(credits));
            params.putString("transaction", id);
            params.putString("price", Utils.formatTwoDecimals(price));

            // YES only while the user has no orders recorded at call time. The same hasOrders
            // check below also decides whether the extra achieved-level event is sent.
            params.putString("first order", User.getInstance().hasOrders()? "NO" : "YES");
            params.putString("free preview", isEditing ? "YES":"NO");
            params.putString("flow", flow);
            params.putString("user type", User.getInstance().getUserType());

            getLogger().logPurchase(BigDecimal.valueOf(orderTotal), Currency.getInstance("USD"), params);
            // For a first order, the same params bundle is logged a second time, under the
            // standard achieved-level event.
            if (!User.getInstance().hasOrders()) {
                // First order
                getLogger().logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
            }
        }
    }

    /**
     * Share and print intents use custom event names. The given string goes under target for
     * shares and under partner for prints.
     */
    public static void trackSharing(String intention) {
        if (Session.getInstance().isFacebookEnabled()) {
            Bundle params = new Bundle();
            params.putString("target", intention);
            getLogger().logEvent("share intention", params);
        }
    }

    public static void trackPrinting(String intention) {
        if (Session.getInstance().isFacebookEnabled()) {
            Bundle params = new Bundle();
            params.putString("partner", intention);
            getLogger().logEvent("print intention", params);
        }
    }
}
