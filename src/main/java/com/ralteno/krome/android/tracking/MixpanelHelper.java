/*
 * Wraps one lazily created MixpanelAPI used to identify the user, register super properties and
 * push tokens, send events, and update people-profile counters and charges. Each call to
 * getMixpanelInstance also runs setSuperProperties. That method re-sends the user type only when
 * it differs from the type last registered, which is kept in a static field. Most tracking methods
 * check the session's Mixpanel flag and return early when it is off. registerNewUserSuperProperty,
 * destroyMixpanelInstance and the push-token set in registerForPush skip that check. The editor
 * and tutorial helpers at the end go through trackEvent, which performs it.
 */
package com.ralteno.krome.android.tracking;

import android.text.format.DateFormat;
import android.util.Log;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelHelper {

    /**
     * Shared client, created on the first getMixpanelInstance call. destroyMixpanelInstance only
     * flushes it and never sets this field back to null, so the same object is reused afterwards.
     */
    private static MixpanelAPI mInstance;

    /**
     * Keys and values for callers that build their own properties for trackEvent(String,
     * JSONObject), as the editor and tutorial helpers at the end do.
     */
    public static final String PROPERTY_ACTION = "Action";
    public static final String PROPERTY_ACTION_VIEW = "Viewed";
    public static final String PROPERTY_ACTION_STARTED = "Started";
    public static final String PROPERTY_ACTION_COMPLETED = "Completed";
    public static final String PROPERTY_ACTION_ANSWER = "Answered";
    public static final String PROPERTY_ORDERID = "OrderId";
    public static final String PROPERTY_START_EDITING_EDIT_SELECTING = "edit selecting";
    public static final String EVENT_START_EDITING = "start editing";

    /**
     * Super-property key set by registerNewUserSuperProperty with a boolean value.
     */
    public static final String SUPERPROPERTY_USER_NEW = "first session";
    public static final String EVENT_EDITOR_WARNING = "Warning message";
    public static final String EVENT_EDITOR_QUESTION = "Editor question";
    public static final String EVENT_LOOKBOOK = "Lookbook";
    public static final String EVENT_HOW_IT_WORKS = "Tutorial";
    public static final String EVENT_WELCOME = "Welcome page";
    /**
     * Sent alongside the user type each time setSuperProperties registers.
     */
    private static final String SPEC_VERSION = "3.0";

    /**
     * Last user type sent as a super property. setSuperProperties compares against it so that an
     * unchanged type is not registered again on every instance fetch.
     */
    private static String previousType = "";



    /**
     * Creates the client from the application context on first use. Every call then runs
     * setSuperProperties, so a change in the user's type reaches Mixpanel the next time any method
     * here fetches the instance.
     */
    public static MixpanelAPI getMixpanelInstance() {
        if (mInstance == null) {
            Log.d("Mixpanel", "instance created");
            mInstance = MixpanelAPI.getInstance(MyApplication.getContext(), "YOUR_MIXPANEL_TOKEN");
        }

        setSuperProperties(mInstance);

        return mInstance;
    }
    /**
     * Flushes queued data through getMixpanelInstance, which creates the client first if none
     * exists yet.
     */
    public static void destroyMixpanelInstance() {
        getMixpanelInstance().flush();
    }

    public static void registerForPush(String token) {
        // Acts only for a user with a positive id. registerUser identifies the profile before the
        // token is set on it, and the token is set here even when registerUser returned early
        // because Mixpanel is disabled.
        if(User.getInstance().getId() > 0) {
            registerUser();
            getMixpanelInstance().getPeople().setPushRegistrationId(token);
            Log.d("Mixpanel", "Push Token");
        }
    }


    /**
     * Registers the user type and the spec version together, and only when the type differs from
     * previousType. previousType is updated before the JSON is built. If a JSONException is
     * thrown, it is printed and the possibly partial object is still registered.
     */
    public static void setSuperProperties(MixpanelAPI instance) {


        JSONObject properties = new JSONObject();

        String userType = User.getInstance().getUserType();

        if (!previousType.equals(userType)) {
            // Not already registered
            previousType = userType;

            try {
                properties.put("user type",userType );
                properties.put("tracking spec version", SPEC_VERSION);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            instance.registerSuperProperties(properties);
        }
    }

    /**
     * Fetches the instance, which may also refresh the type super properties, then registers the
     * first-session flag without checking the Mixpanel flag. The value stays in effect until it is
     * registered again.
     */
    public static void registerNewUserSuperProperty(boolean firstSession) {
        MixpanelAPI instance = getMixpanelInstance();
        JSONObject properties = new JSONObject();

        try {
            properties.put(SUPERPROPERTY_USER_NEW,firstSession );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        instance.registerSuperProperties(properties);
    }


    /**
     * The first time this runs on the device, as recorded in the mixpanelRegistered preference,
     * the current distinct id is aliased to the user id before identify. Every later run only
     * calls identify, even for a different user id. The preference is saved as true after either
     * branch.
     */
    public static void registerUser() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI mixpanel = MixpanelHelper.getMixpanelInstance();

            // register user
            boolean alreadyregistered = SystemPreferencesHelper.getPreferenceBool(MyApplication.getContext(), "mixpanelRegistered", false);
            String userId = String.valueOf(User.getInstance().getId());

            if(!alreadyregistered) {
                mixpanel.alias(userId, mixpanel.getDistinctId());
                mixpanel.identify(userId);
                Log.d("Mixpanel", "Alias");

            } else {
                mixpanel.identify(userId);
                Log.d("Mixpanel", "Identify");

            }

            SystemPreferencesHelper.savePreference(MyApplication.getContext(), "mixpanelRegistered", true);

            // The people profile is identified with the same id and then given the id, email and
            // names. $name joins the first and last name with a single space.
            mixpanel.getPeople().identify(userId);
            mixpanel.getPeople().set("Id", userId);
            mixpanel.getPeople().set("$email", User.getInstance().getEmail());
            mixpanel.getPeople().set("$first_name", User.getInstance().getName());
            mixpanel.getPeople().set("$name", User.getInstance().getName() + " " + User.getInstance().getLastName());
            mixpanel.getPeople().set("$last_name", User.getInstance().getLastName());

            // The push registration id held in the session is attached again when it is non-null
            // and non-empty. A token received earlier therefore still reaches the profile once the
            // user is identified.
            String regId = Session.getInstance().getRegId();
            if (regId != null && !regId.isEmpty()) {
                MixpanelHelper.getMixpanelInstance().getPeople().setPushRegistrationId(regId);
            }
        }



    }

    /**
     * Sends the event with a single Type property. A JSONException is printed, and the event is
     * not sent, because track sits inside the try.
     */
    public static void trackEvent(String type, String event) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            JSONObject properties = new JSONObject();

            try {
                properties.put("Type",type );
                instance.track(event, properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the event with an empty properties object.
     */
    public static void trackEvent(String event) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();
            JSONObject properties = new JSONObject();
            instance.track(event, properties);
        }
    }

    /**
     * Sends the caller's object as given.
     */
    public static void trackEvent(String event, JSONObject properties) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();
            instance.track(event, properties);
        }
    }

    /**
     * Order Confirmation carries every amount unchanged, with Type fixed to screen_view, as the
     * summary events below also use.
     */
    public static void trackOrderConfirmationEvent(String orderType, String promoCode, double price, double discount, double credits, double revenue, String transaction) {

        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();
            JSONObject properties = new JSONObject();

            try {
                properties.put("Type", "screen_view");
                properties.put("Order Type", orderType);
                properties.put("Promotion Code", promoCode);
                properties.put("Price", price);
                properties.put("Discount", discount);
                properties.put("Credits", credits);
                properties.put("Revenue", revenue);
                properties.put("Transaction", transaction);
                instance.track("Order Confirmation", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order Summary and the five-argument Upgrade Summary send the same properties: promoCredits
     * under Discount and total under Due Amount. Only the event name differs.
     */
    public static void trackOrderSummaryEvent(String orderType, String promoCode, double promoCredits, double credits, double total) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            JSONObject properties = new JSONObject();

            try {
                // variables
                properties.put("Type","screen_view");
                properties.put("Order Type", orderType);
                properties.put("Promotion Code", promoCode);
                properties.put("Discount", promoCredits);
                properties.put("Credits", credits);
                properties.put("Due Amount", total);
                // send
                instance.track("Order Summary", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public static void trackUpgradeSummaryEvent(String orderType, String promoCode, double promoCredits, double credits, double total) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            JSONObject properties = new JSONObject();

            try {
                // variables
                properties.put("Type","screen_view");
                properties.put("Order Type", orderType);
                properties.put("Promotion Code", promoCode);
                properties.put("Discount", promoCredits);
                properties.put("Credits", credits);
                properties.put("Due Amount", total);
                // send
                instance.track("Upgrade Summary", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * This Upgrade Summary variant sends only Type and Due Amount.
     */
    public static void trackUpgradeSummaryEvent(double total) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            JSONObject properties = new JSONObject();

            try {
                // variables
                properties.put("Type","screen_view");
                properties.put("Due Amount", total);
                // send
                instance.track("Upgrade Summary", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the purchase in two ways: as a people-profile charge of total, and as a Purchase
     * event. It also increments the profile's revenue counter by total. Each JSON block has its
     * own try, so a failure while building the charge still lets the increment and the event go
     * out.
     */
    public static void trackPurchase(String flow, String orderType, String promoCode, double promoCredits, double credits, double total, double price, double transaction, boolean loyalty) {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            // track the charge on the user's profile
            JSONObject transactionData = new JSONObject();
            try {

                Calendar cal = Calendar.getInstance();
                // Device local time with no zone offset, in year-month-day, T, then
                // hour:minute:second form.
                String date = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", cal).toString();

                transactionData.put("$time", date);
                transactionData.put("order type", orderType);
                transactionData.put("promotion code", promoCode);
                transactionData.put("discount", promoCredits);
                transactionData.put("credits", credits);
                transactionData.put("transaction", transaction);
                transactionData.put("price", price);
                transactionData.put("loyalty coupon", loyalty);
                instance.getPeople().trackCharge(total, transactionData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when building the charge threw, so revenue is incremented whether or not
            // trackCharge was reached.
            getMixpanelInstance().getPeople().increment("revenue",total);



            // track the Purchase event
            JSONObject properties = new JSONObject();

            try {
                // variables
                properties.put("flow", flow);
                properties.put("order type", orderType);
                properties.put("promotion code", promoCode);
                properties.put("discount", promoCredits);
                properties.put("credits", credits);
                properties.put("transaction", transaction);
                properties.put("revenue", total);
                properties.put("price", price);
                properties.put("loyalty coupon", loyalty);
                // send
                instance.track("Purchase", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one to the profile's free trials counter without sending any event. The five methods
     * that follow do the same for paid orders, orders, upgrades, reedits and paid reedits.
     */
    public static void trackFreeTrial() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("free trials",1.0);
        }
    }

    /**
     * Increments paid orders by one.
     */
    public static void trackPaidOrder() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("paid orders",1.0);
        }
    }

    /**
     * Increments orders by one.
     */
    public static void trackCreateOrder() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("orders",1.0);
        }
    }

    /**
     * Increments upgrades by one.
     */
    public static void trackUpgrade() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("upgrades",1.0);
        }
    }

    /**
     * Increments reedits by one.
     */
    public static void trackReedit() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("reedits",1.0);
        }
    }

    /**
     * Increments paid reedits by one.
     */
    public static void trackPaidReedit() {
        if (Session.getInstance().isMixEnabled()) {
            MixpanelAPI instance = MixpanelHelper.getMixpanelInstance();

            instance.getPeople().increment("paid reedits", 1.0);
        }
    }

    /**
     * Sends the Warning message event with Action set to Viewed and the current user's id under
     * OrderId. The Mixpanel flag is checked inside trackEvent. A JSONException is ignored, and the
     * event is sent with whatever properties were added.
     */
    public static void trackEditorWarning() {
        JSONObject properties = new JSONObject();
        try {
            properties.put(MixpanelHelper.PROPERTY_ACTION, MixpanelHelper.PROPERTY_ACTION_VIEW);
            properties.put(MixpanelHelper.PROPERTY_ORDERID, User.getInstance().getId());
        } catch (JSONException ex) {}
        MixpanelHelper.trackEvent(MixpanelHelper.EVENT_EDITOR_WARNING, properties);
    }

    /**
     * Same as the warning event, except that Action comes from the caller, for example one of the
     * PROPERTY_ACTION_ values.
     */
    public static void trackEditorQuestion(String action) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(MixpanelHelper.PROPERTY_ACTION, action);
            properties.put(MixpanelHelper.PROPERTY_ORDERID, User.getInstance().getId());
        } catch (JSONException ex) {}
        MixpanelHelper.trackEvent(MixpanelHelper.EVENT_EDITOR_QUESTION, properties);
    }

    /**
     * Tutorial event carrying only an Action property.
     */
    public static void trackTutorial(String action) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(MixpanelHelper.PROPERTY_ACTION, action);
        } catch (JSONException ex) {}
        MixpanelHelper.trackEvent(MixpanelHelper.EVENT_HOW_IT_WORKS, properties);
    }
}
