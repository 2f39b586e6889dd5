/*
 * Sends registration, login, app-launch, purchase, share and print events to the Nanigans SDK
 * through one event manager that is set up on first use. Each fetch of the manager reapplies the
 * session's Nanigans flag through setTrackingEnabled. Because of that, these methods never return
 * early on the flag; whether anything is sent is left to the SDK. Purchases are reported under an
 * offer path built from the order type and discount.
 */
package com.ralteno.krome.android.tracking;

import android.util.Log;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.utils.Constants;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.SignInService;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

public class NanigansHelper {

    /**
     * Shared manager. It is set up once, with the application context, the Facebook app id and a
     * fixed numeric argument, and debug output is turned off.
     */
    private static NanigansEventManager mInstance;

    public static final String SNAPFISH = "Snapfish";
    public static final String SHUTTERFLY = "Shutterfly";
    public static final String WALGREENS = "Walgreens";
    public static final String MORE = "More";
    public static final String MAILPIX = "MailPix";
    public static final String FREEPRINTS = "FreePrints";
    public static final String INSTAGRAM = "Instagram";
    public static final String KROME = "KromeNewsFeed";
    public static final String FACEBOOK = "Facebook";
    public static final String EMAIL = "Email";

    public static NanigansEventManager getNanigansInstance() {

        if (mInstance == null) {
            Log.d("Nanigans", "creating instance");
            mInstance = NanigansEventManager.getInstance();
            mInstance.onActivityCreate(MyApplication.getContext(), Constants.FB_APP_ID, 73389);
            mInstance.setDebug(false);
        }
        // Runs on every fetch, not just on creation, so a change to the session flag takes effect
        // on the next call.
        mInstance.setTrackingEnabled(Session.getInstance().isNanigansEnabled());
        return mInstance;
    }

    /**
     * Calls onDestroy but keeps the field. The next getNanigansInstance returns the same object
     * without running onActivityCreate again.
     */
    public static void destroyNanigansInstance() {
        getNanigansInstance().onDestroy();
    }

    /**
     * With a positive user id, reports the registration with the auth type's name as source and
     * sets that id on the manager. Otherwise the manager's user id is set to an empty string.
     */
    public static void registerUser(SignInService.AuthType authType) {
        if (User.getInstance().getId() > 0) {
            getNanigansInstance().trackUserRegistration(String.valueOf(User.getInstance().getId()), new NanigansEventParameter("source", authType.name));
            getNanigansInstance().setUserId(String.valueOf(User.getInstance().getId()));
        } else {
            getNanigansInstance().setUserId("");
        }
    }

    /**
     * Unlike registerUser, login does nothing at all when the id is not positive.
     */
    public static void loginUser(SignInService.AuthType authType) {
        if (User.getInstance().getId() > 0) {
            getNanigansInstance().trackUserLogin(String.valueOf(User.getInstance().getId()), new NanigansEventParameter("source", authType.name));
            getNanigansInstance().setUserId(String.valueOf(User.getInstance().getId()));
            Log.d("Nanigans", "User id: " + String.valueOf(User.getInstance().getId()));
        }
    }

    /**
     * The link is passed to the SDK unchanged and written to the debug log.
     */
    public static void trackAppLaunch(String link) {
        getNanigansInstance().trackAppLaunch(link);
        Log.d("Nanigans", "Tracking app launch with: " + link);
    }

    /**
     * Picks the offer suffix in priority order: upgrade, free trial, percentage discount, amount
     * discount, then none. For example, a regular order with discountPercentage 20.0 gives
     * order-confirmation/discount_20.0%, because the double is appended as is. orderType must not
     * be null, or the equals call throws.
     */
    public static void trackPurchase(double orderTotal, String id, String orderType, String promoCode, double price, double discount, double discountPercentage, double credits) {

        String offer = "order-confirmation/";
        if (orderType.equals("upgrade")) {
            offer = offer + orderType;
        } else if (orderType.equals("free trial")) {
            offer = offer + "free_trial";
        } else if (discountPercentage > 0) {
            offer = offer + "discount_" + discountPercentage + "%";
        } else if (discount > 0) {
            // The amount discount is formatted by Utils.formatPrice, so the suffix takes whatever
            // form that method produces.
            offer = offer + "discount_" + Utils.formatPrice(discount);
        } else {
            offer = offer + "none";
        }


        // value is the total in cents, rounded: 0.29 * 100 is 28.999999999999996, which a bare
        // int cast would cut to 28.
        getNanigansInstance().trackNanigansEvent(NanigansEventManager.TYPE.PURCHASE, offer, new NanigansEventParameter("unique", id), new NanigansEventParameter("value", (int) Math.round(orderTotal * 100)), new NanigansEventParameter("sku", "KromeRetouch"), new NanigansEventParameter("qty", 1.0), new NanigansEventParameter("orderType", orderType), new NanigansEventParameter("promotionCode", promoCode), new NanigansEventParameter("price", price), new NanigansEventParameter("discount", discount), new NanigansEventParameter("credits", credits));
    }

    /**
     * Share intents are sent as USER-type events with the intention under target. trackPrinting
     * does the same under partner.
     */
    public static void trackSharing(String intention) {
        getNanigansInstance().trackNanigansEvent(NanigansEventManager.TYPE.USER, "share_intention", new NanigansEventParameter("target", intention));
    }

    public static void trackPrinting(String intention) {
        getNanigansInstance().trackNanigansEvent(NanigansEventManager.TYPE.USER, "print_intention", new NanigansEventParameter("partner", intention));
    }
}
