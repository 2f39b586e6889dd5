/*
 * Keeps the signed-in account in one lazily created instance that is filled from Android
 * preferences on first access and written back by saveToPreferences. Server responses refresh
 * orders, credits, the purchase count and the tracking type through loadFromJSON, and those
 * changes reach storage only on a later save. The password is held Base64-encoded in memory.
 * Reference photos still waiting for upload after an order is created are stored as one JSON
 * preference, taken from the TagsManager pending list, and later read back or dropped.
 */
package com.ralteno.krome.android.entities;

import android.content.Context;
import android.util.Base64;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static User instance;
    private ArrayList<Order> orders = new ArrayList<Order>();
    private String deviceId = "";
    private String password = "";
    private String lastName = "";
    private String name = "";
    private String email = "";
    private Address address = new Address();
    private int id;
    private boolean hasOrders;
    /**
     * Order count kept in memory only; saveToPreferences never writes it.
     */
    private int ordersCount;
    private double creditsAvailable;
    /**
     * Purchase count, saved under the "pc" key and refreshed from the server's payCount when
     * present.
     */
    private int pc = 0;
    /**
     * Raw subscription JSON text; it is persisted as is, while the subscription object itself is
     * not rebuilt from it on load.
     */
    private String subJson;
    private Subscription subscription;

    /**
     * Loyalty discount, held in memory only; clearLoyaltyDiscount sets both parts to zero.
     */
    private int discountType;
    private double discountValue;
    /**
     * Tracking type from the server; "unknown" is the default whenever no value is given.
     */
    private String userType = "unknown";

    /**
     * The first call reads saved fields through the application context, so no caller has to load
     * preferences itself.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = new User();
            instance.loadFromPreferences(MyApplication.getContext());
        }

        return instance;
    }

    /**
     * Nulling the instance before saving sends saveToPreferences down its removal branch, so every
     * stored user key is erased.
     */
    public static void clearInstance() {
        instance = null;
        saveToPreferences(MyApplication.getContext());
    }

    private User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String last_name) {
        this.lastName = last_name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }

    public static void setInstance(User instance) {
        User.instance = instance;
    }

    public void setPassword(String password) {
        // Stores the text Base64-encoded; getPasswordDecoded reverses it, and getPasswordEncoded
        // hands out the stored form.
        this.password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
    }

    public String getPasswordEncoded() {
        return password;
    }

    public String getPasswordDecoded() {
        return new String(Base64.decode(password, Base64.DEFAULT));
    }

    /**
     * With an instance, writes its fields, storing credits and subJson as text. With none, removes
     * each key, so a later load falls back to defaults.
     */
    public static void saveToPreferences(Context context) {
        if (instance != null) {
            SystemPreferencesHelper.savePreference(context, "id", instance.getId());
            SystemPreferencesHelper.savePreference(context, "name", instance.getName());
            SystemPreferencesHelper.savePreference(context, "last_name", instance.getLastName());
            SystemPreferencesHelper.savePreference(context, "email", instance.getEmail());
            SystemPreferencesHelper.savePreference(context, "pc", instance.getPurchasesCount());
            // The password is kept in memory only, for the sign-in or sign-up request; any copy
            // an earlier save left in preferences is erased.
            SystemPreferencesHelper.removePreference(context, "password");
            SystemPreferencesHelper.savePreference(context, "credits", "" + instance.getCreditsAvailable());
            SystemPreferencesHelper.savePreference(context, "subJson", "" + instance.getSubJson());
            SystemPreferencesHelper.savePreference(context, "userType", instance.getUserType());
        } else {
            SystemPreferencesHelper.removePreference(context, "id");
            SystemPreferencesHelper.removePreference(context, "name");
            SystemPreferencesHelper.removePreference(context, "last_name");
            SystemPreferencesHelper.removePreference(context, "email");
            SystemPreferencesHelper.removePreference(context, "password");
            SystemPreferencesHelper.removePreference(context, "credits");
            SystemPreferencesHelper.removePreference(context, "pc");
            SystemPreferencesHelper.removePreference(context, "subJson");
            SystemPreferencesHelper.removePreference(context, "userType");
        }
    }

    /**
     * A credits value that is not a number becomes 0. A new empty Subscription replaces any
     * earlier one, so isSubscribed reports on that fresh object rather than on subJson.
     */
    public void loadFromPreferences(Context context) {
        this.id = SystemPreferencesHelper.getPreferenceInt(context, "id");
        this.password = SystemPreferencesHelper.getPreference(context, "password");
        this.name = SystemPreferencesHelper.getPreference(context, "name");
        this.lastName = SystemPreferencesHelper.getPreference(context, "last_name");
        this.email = SystemPreferencesHelper.getPreference(context, "email");
        try {
            this.creditsAvailable = Double.valueOf(SystemPreferencesHelper.getPreference(context, "credits"));
        } catch (NumberFormatException e) {
            this.creditsAvailable = 0;
        }
        this.pc = SystemPreferencesHelper.getPreferenceInt(context, "pc", 0);
        this.subJson = SystemPreferencesHelper.getPreference(context, "subJson");
        setSubscription(new Subscription());
        this.userType = SystemPreferencesHelper.getPreference(context, "userType", "unknown");
    }

    public boolean hasOrders() {
        return hasOrders;
    }

    public void setHasOrders(boolean hasOrders) {
        this.hasOrders = hasOrders;
    }

    public double getCreditsAvailable() {
        return creditsAvailable;
    }

    public void setCreditsAvailable(double creditsAvailable) {
        this.creditsAvailable = creditsAvailable;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    public void clearLoyaltyDiscount() {
        setDiscountType(0);
        setDiscountValue(0);
    }

    public void setPurchasesCount(int pc) {
        this.pc = pc;
    }

    public int getPurchasesCount() {
        return pc;
    }

    /**
     * Persists right away so the new count survives a restart.
     */
    public void incrementPurchases() {
        setPurchasesCount(getPurchasesCount() + 1);
        saveToPreferences(MyApplication.getContext());
    }

    /**
     * Subscribed means a positive subscription id whose status is anything other than Canceled.
     */
    public boolean isSubscribed() {
        return getSubscriptionId() > 0 && getSubscription().getStatus() != Subscription.SubscriptionStatus.Canceled;
    }

    public int getSubscriptionId() {
        return getSubscription().getId();
    }

    public String getSubscriptionPlanKey() {
        return getSubscription().getPlanKey();
    }

    public void setSubscriptionPlanKey(String subscriptionPlanKey) {
        getSubscription().setPlanKey(subscriptionPlanKey);
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Resets both the object and the stored JSON text, then saves, so the cleared state also
     * survives a restart.
     */
    public void clearSubscription() {
        setSubscription(new Subscription());
        setSubJson("");
        saveToPreferences(MyApplication.getContext());
    }

    public String getSubJson() {
        return subJson;
    }

    public void setSubJson(String subJson) {
        this.subJson = subJson;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * A null object changes nothing. Missing credits become 0.0 and a missing trackingType becomes
     * "unknown", while a missing payCount keeps the current purchase count.
     */
    public void loadFromJSON(JSONObject userObject) {
        if (userObject != null) {
            setHasOrders(userObject.optBoolean("hasOrders"));
            setCreditsAvailable(userObject.optDouble("credits", 0.0));
            if (userObject.has("payCount")) {
                setPurchasesCount(userObject.optInt("payCount"));
            }
            setUserType(userObject.optString("trackingType", "unknown"));
        }
    }

    /**
     * Takes the tags from the TagsManager upload cursor onward, so resetReferenceIndex must
     * already have built its pool.
     */
    public void savePendingReferencePhotos(Context context, int newOrderId) {
        ArrayList<TagBox> tagBoxes = TagsManager.getInstance().getPendingReferencePhotos();
        savePendingReferencePhotos(context, newOrderId, tagBoxes);
    }

    /**
     * Stores {"tags": [...], "orderId": n} under one key. A null or empty list instead deletes
     * that key and the cached gallery photos. If JSON building fails partway, whatever was added
     * is still saved.
     */
    public void savePendingReferencePhotos(Context context, int newOrderId, ArrayList<TagBox> tagBoxes) {
        if (tagBoxes != null && tagBoxes.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            JSONArray tags = new JSONArray();

            try {
                for (TagBox t : tagBoxes) {
                    tags.put(t.toJsonObject());
                }

                jsonObject.put("tags", tags);
                jsonObject.put("orderId", newOrderId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            SystemPreferencesHelper.savePreference(context, "pendingReferencePhotos", jsonObject.toString());
        } else {
            SystemPreferencesHelper.removePreference(context, "pendingReferencePhotos");
            GalleryHelper.removeCachePhotos(context);
        }
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when it cannot be
     * parsed.
     */
    public JSONObject getPendingReferencePhotos(Context context) {
        JSONObject ans = null;
        String json = SystemPreferencesHelper.getPreference(context, "pendingReferencePhotos");
        if (json != null) {
            try {
                if (!json.isEmpty()) {
                    ans = new JSONObject(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                ans = null;
            }
        }
        return ans;
    }

    /**
     * Passing a null list routes to the removal branch, clearing both the stored entry and the
     * cached photos.
     */
    public void deletePendingReferencePhotos(Context context) {
        User.getInstance().savePendingReferencePhotos(context, 0, null);
    }
}
