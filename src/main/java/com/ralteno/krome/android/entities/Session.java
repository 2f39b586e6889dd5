/*
 * Holds app-wide configuration from the server as a single lazily created instance: products,
 * tracking flags, content URLs, promotion state, version info and the existing customer's details.
 * getInstance builds the constructor defaults and then applies the JSON cached under the
 * "session_json" preference. loadFromJson(JSONObject) first caches the whole object again, then
 * applies each section that is present and hands the user and device sections to the User and
 * Device singletons. clearInstance drops the instance and both cached preferences, so the next
 * getInstance starts again from defaults.
 */
package com.ralteno.krome.android.entities;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.widgets.PinableImageView;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    /**
     * Created on the first getInstance call and set back to null by clearInstance.
     */
    private static Session sInstance;

    /**
     * Starts with one default product. loadFromJson replaces it with a new list even when the JSON
     * has no "product" array, which leaves the list empty.
     */
    private ArrayList<Product> productList = new ArrayList<Product>();
    private boolean lastVersion;
    private String newVersionMessage;


    private Promotion promotion;
    private LoyaltyPromotion loyaltyPromotion = null;

    /**
     * Stays -1 until setPendingMessageType is called; no other code here changes it.
     */
    private int pendingMessageType = -1;
    private String lastKromedPHotoUrl = null;
    
    /**
     * Held in memory only: neither the view nor the thumbnail is written to or read from
     * preferences.
     */
    private PinableImageView image;
    private Bitmap orderThumb;
    
    private boolean nanigansEnabled;
    private boolean googleAnalyticsEnabled;
    private boolean mixEnabled;
    private boolean facebookEnabled;

	private boolean adwordsEnabled;
	
	private String cartMessage;
	private double notificationDelay;
	
	private String editExampleUrl;
	private String exampleImageUrl;
	private String firstTimeUserUrl;
	
	private String newsfeedUrl;
	
	private String lookbookImageUrl;
	private String lookbookUrl;
	
	private String baseImageUrl;

    private boolean ordersFlag;
    private String existingCustomerEmail;
    private String existingCustomerName;
    
    private String regId;
    
    private int rewardSharingLimit;
    
    /**
     * Runs before any cached JSON is applied, so these values last only where the JSON leaves them
     * untouched. The empty Promotion keeps getPromotion() non-null for isFirstTimeUser and
     * loadFromJson, which call methods on it.
     */
    private Session() {
        //Default product
        productList.add(new Product("Lumen Studio Designed Photo", 8.99));
        // setCartMessage, setEditExampleUrl and setNewsfeedUrl ignore blank input, so these
        // defaults survive a server value that is missing or blank.
        cartMessage = MyApplication.getContext().getResources().getString(R.string.cart_message);
        setPromotion(new Promotion());//Empty promotion to return a default object
        editExampleUrl = "http://lumen.example/wp-content/uploads/2011/05/mom_baby.jpg";
        firstTimeUserUrl = "http://lumen.example/wp-content/uploads/2014/11/MPX-Free-Trial-Home-Card.png";
        newsfeedUrl = "http://dashboard.lumen.example/Lumen-webapp/content/info.htm?app=1";
        baseImageUrl = "http://dashboard.lumen.example/Lumen-webapp/api/photo";
        nanigansEnabled = true;
        mixEnabled = true;
        googleAnalyticsEnabled = true;
        setExistingCustomerEmail("");
    }

    /**
     * On the first call the path is loadFromPreferences, then loadFromJson(String), then
     * loadFromJson(JSONObject), which writes the same JSON back to preferences.
     */
    public static Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session();
            //load it from preferences the first time.
            sInstance.loadFromPreferences(MyApplication.getContext());
        }
        return sInstance;
    }
    
    /**
     * Because both cached preferences are removed, the next getInstance finds nothing to load and
     * keeps the constructor defaults.
     */
    public static void clearInstance() {
    	sInstance = null;
    	Session.removeFromPreferences(MyApplication.getContext());
    }

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}
	
	public boolean isLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(boolean lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getNewVersionMessage() {
		return newVersionMessage;
	}

	public void setNewVersionMessage(String newVersionMessage) {
		this.newVersionMessage = newVersionMessage;
	}
	
	public boolean isNanigansEnabled() {
		return nanigansEnabled;
	}

	public void setNanigansEnabled(boolean nanigansEnabled) {
		this.nanigansEnabled = nanigansEnabled;
	}
	
	public boolean isAdwordsEnabled() {
		return adwordsEnabled;
	}

	public void setAdwordsEnabled(boolean adwordsEnabled) {
		this.adwordsEnabled = adwordsEnabled;
	}
	
	public boolean isFacebookEnabled() {
		return facebookEnabled;
	}

	public void setFacebookEnabled(boolean facebookEnabled) {
		this.facebookEnabled = facebookEnabled;
	}
	
	public boolean isMixEnabled() {
		return mixEnabled;
	}

	public void setMixEnabled(boolean mixEnabled) {
		this.mixEnabled = mixEnabled;
	}
	
	public boolean isGoogleAnalyticsEnabled() {
		return googleAnalyticsEnabled;
	}

	public void setGoogleAnalyticsEnabled(boolean googleAnalyticsEnabled) {
		this.googleAnalyticsEnabled = googleAnalyticsEnabled;
	}

	public String getCartMessage() {
		return cartMessage;
	}

	public void setCartMessage(String cartMessage) {
		// Null or whitespace-only input is ignored. For example, "   " keeps the previous message,
		// and a missing key (optString gives "") keeps the resource default.
		if(cartMessage != null && cartMessage.trim().length() > 0) { 
			this.cartMessage = cartMessage;
		}
	}

	public String getEditExampleUrl() {
		return editExampleUrl;
	}

	public void setEditExampleUrl(String editExampleUrl) {
		// Same rule as setCartMessage: blank or null input keeps the current URL.
		if(editExampleUrl != null && editExampleUrl.trim().length() > 0) {
			this.editExampleUrl = editExampleUrl;
		}
	}
	
	public String getNewsfeedUrl() {
		return newsfeedUrl;
	}

	public void setNewsfeedUrl(String newsfeedUrl) {
		// Same rule as setCartMessage: blank or null input keeps the current URL.
		if(newsfeedUrl != null && newsfeedUrl.trim().length() > 0) {
			this.newsfeedUrl = newsfeedUrl;
		}
	}
	
	public String getBaseImageUrl() {
		return baseImageUrl;
	}
	
	public String getLookbookImageUrl() {
		return lookbookImageUrl;
	}

	public void setLookbookImageUrl(String lookbookImageUrl) {
		// Unlike the guarded setters, this and the other card setters without a check store
		// whatever they get, including "" for a missing key.
		this.lookbookImageUrl = lookbookImageUrl;
	}
	
	public String getLookbookUrl() {
		return lookbookUrl;
	}

	public void setLookbookUrl(String lookbookUrl) {
		this.lookbookUrl = lookbookUrl;
	}
	
	/**
	 * No guard here, and loadFromJson always calls it with optString("imgBaseUrl"), so a JSON
	 * without that key sets "" over the constructor default.
	 */
	public void setBaseImageUrl(String baseImageUrl) {
		this.baseImageUrl = baseImageUrl;
	}

	public double getNotificationDelay() {
		return notificationDelay;
	}

	public void setNotificationDelay(double notificationDelay) {
		this.notificationDelay = notificationDelay;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}
	
	public PinableImageView getImageView() {
		return image;
	}

	public void setImageView(PinableImageView image) {
		this.image = image;
	}

	public boolean isOrdersFlag() {
		return ordersFlag;
	}
	
	/**
	 * True only when the user has no orders and the promotion is non-empty. With ordersFlag false
	 * and an empty promotion it returns false.
	 */
	public boolean isFirstTimeUser() {
		boolean promoEmpty = getPromotion().isEmpty();
		return !ordersFlag && !promoEmpty;
	}

	public void setOrdersFlag(boolean ordersFlag) {
		this.ordersFlag = ordersFlag;
	}

	public String getExistingCustomerEmail() {
		return existingCustomerEmail;
	}

	public void setExistingCustomerEmail(String existingCustomerEmail) {
		this.existingCustomerEmail = existingCustomerEmail;
	}
	
	public String getExistingCustomerName() {
		return existingCustomerName;
	}

	public void setExistingCustomerName(String existingCustomerName) {
		this.existingCustomerName = existingCustomerName;
	}
	
	/**
	 * Patches the cached session JSON with "of" so the flag is restored on the next load. If
	 * parsing fails the stack trace is printed and only the in-memory field changes.
	 */
	public void setOrdersFlag(Context context, boolean ordersFlag) {
		String sessionJson = SystemPreferencesHelper.getPreference(context, "session_json");
		try {
			JSONObject json = new JSONObject(sessionJson);
			json.put("of", ordersFlag);
			saveToPreferences(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.ordersFlag = ordersFlag;
	}

	public LoyaltyPromotion getLoyaltyPromotion() {
		return loyaltyPromotion;
	}

	public void setLoyaltyPromotion(LoyaltyPromotion loyaltyPromotion) {
		this.loyaltyPromotion = loyaltyPromotion;
	}
	
	public int getPendingMessageType() {
		return pendingMessageType;
	}

	public void setPendingMessageType(int pendingMessageType) {
		this.pendingMessageType = pendingMessageType;
	}

	public String getLastKromedPHotoUrl() {
		return lastKromedPHotoUrl;
	}

	public void setLastKromedPHotoUrl(String lastKromedPHotoUrl) {
		this.lastKromedPHotoUrl = lastKromedPHotoUrl;
	}

	/**
	 * Overwrites the whole "session_json" entry rather than merging into it.
	 */
	public void saveToPreferences(Context context, JSONObject json) {
		saveToPreferences(context, json.toString());
	}
	
	public void saveToPreferences(Context context, String json) {
		SystemPreferencesHelper.savePreference(context, "session_json", json);
	}
	
	public void savePlanToPreferences(Context context, JSONObject json) {
		savePlanToPreferences(context, json.toString());
	}
	
	/**
	 * Plans JSON is cached under its own key, "plans_json", which removeFromPreferences also
	 * clears.
	 */
	public void savePlanToPreferences(Context context, String json) {
		SystemPreferencesHelper.savePreference(context, "plans_json", json);
	}
	
	/**
	 * Static so clearInstance can call it after the instance reference is already gone.
	 */
	public static void removeFromPreferences(Context context) {
		SystemPreferencesHelper.removePreference(context, "session_json");
		SystemPreferencesHelper.removePreference(context, "plans_json");
	}
	
	/**
	 * A missing or empty cached string skips loading, so every field keeps its constructor value.
	 */
	private void loadFromPreferences(Context context) {
		String sessionJson = SystemPreferencesHelper.getPreference(context, "session_json");
		if(sessionJson != null && sessionJson.length() > 0) {
			loadFromJson(sessionJson);
		}
	}

	/**
	 * On malformed JSON the three tracking flags are set to true again. Every other field keeps
	 * its constructor value, because this runs straight after the constructor.
	 */
	private void loadFromJson(String sessionJson) {
		try {
			JSONObject json = new JSONObject(sessionJson);
			loadFromJson(json);
		} catch (JSONException e) {
			setNanigansEnabled(true);
			setGoogleAnalyticsEnabled(true);
			setMixEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * Caching comes first, so "session_json" always reflects the last object loaded here. Each
	 * section applies only when present, except base URL, promotion, products and reward limit,
	 * which are set on every call.
	 */
	public void loadFromJson(JSONObject json) {
		saveToPreferences(MyApplication.getContext(), json);
		if(json != null && json.length() > 0) {
			JSONObject user = json.optJSONObject("user");
			
			JSONObject card = json.optJSONObject("card");
			JSONObject tracking = json.optJSONObject("tracking");
			JSONObject device = json.optJSONObject("device");
			JSONObject cart = json.optJSONObject("abandonedCart");

			// Loads and persists the User singleton. A missing "hasOrders" gives false, which the
			// "of" value below can still override.
			if(user != null) {
				User.getInstance().loadFromJSON(user);
				User.saveToPreferences(MyApplication.getContext());
				setOrdersFlag(user.optBoolean("hasOrders"));
				
				setExistingCustomerEmail(user.optString("email"));
				setExistingCustomerName(user.optString("name"));
			}
			// The flag that setOrdersFlag(Context, boolean) stored as "of", when present.
			setOrdersFlag(json.optBoolean("of", ordersFlag));
			
			// A missing "id" stores -1 on the Device singleton before it is persisted.
			if(device != null) {
				Device.getInstance().setId(device.optInt("id", -1));
				Device.getInstance().saveToPreferences(MyApplication.getContext());
				setLastVersion(device.optBoolean("lastVersion"));
				setNewVersionMessage(device.optString("message"));
			}
			
			if(cart != null) {
				setCartMessage(cart.optString("message"));
				// A missing "notifDelay" gives 5.
				setNotificationDelay(cart.optDouble("notifDelay", 5));
			}
			
			// Missing keys reach the setters as "", except "lookBook", which falls back to its own
			// default URL.
			if(card != null) {
				setEditExampleUrl(card.optString("imageGallery"));
				setExampleImageUrl(card.optString("confirmation"));
				setFirstTimeUserUrl(card.optString("firstTime"));
				setNewsfeedUrl(card.optString("newsfeed"));
				setLookbookImageUrl(card.optString("imageBook"));
				setLookbookUrl(card.optString("lookBook", "https://dashboard.lumen.example/lookbook"));
			}
			
			setBaseImageUrl(json.optString("imgBaseUrl"));
			// Called even without a "promotion" key, in which case optJSONObject passes null.
			getPromotion().loadFromJSON(json.optJSONObject("promotion"));
			
			// Inside this section a missing key reads as false, except "adwords", which reads as
			// true. Without the section the constructor values stay: three flags true, facebook
			// and adwords false.
			if(tracking != null) {
				setNanigansEnabled(tracking.optBoolean("nanigans"));
				setGoogleAnalyticsEnabled(tracking.optBoolean("ganalytics"));
				setMixEnabled(tracking.optBoolean("mixpanel"));
				setFacebookEnabled(tracking.optBoolean("facebook"));
				setAdwordsEnabled(tracking.optBoolean("adwords", true));
			}
			
			// Products are added in array order. An entry that is not an object passes null to
			// Product.loadFromJSON.
			setProductList(new ArrayList<Product>());
			JSONArray productArray = json.optJSONArray("product");
			if(productArray != null) {
				for (int i = 0; i < productArray.length(); i++) {
					Product product = new Product();
					product.loadFromJSON(productArray.optJSONObject(i));
					getProductList().add(product);
				}
			}
			
			// A missing "limitReward" gives 0.
			setRewardSharingLimit(json.optInt("limitReward", 0));
		}
	}
	
	public String getFirstTimeUserUrl() {
		return firstTimeUserUrl;
	}

	public void setFirstTimeUserUrl(String firstTimeUserUrl) {
		this.firstTimeUserUrl = firstTimeUserUrl;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
	
	public String getRegId() {
		return regId;
	}

	public String getExampleImageUrl() {
		return exampleImageUrl;
	}

	public void setExampleImageUrl(String exampleImageUrl) {
		this.exampleImageUrl = exampleImageUrl;
	}

	public void setThumbnail(Bitmap orderThumb) {
		this.orderThumb = orderThumb;
	}
	
	public Bitmap getThumbnail() {
		return orderThumb;
	}

	public int getRewardSharingLimit() {
		return rewardSharingLimit;
	}

	public void setRewardSharingLimit(int rewardSharingLimit) {
		this.rewardSharingLimit = rewardSharingLimit;
	}
	
	/**
	 * Prices are hidden for first-time users or under a FixedPrice loyalty promotion. A null
	 * loyalty promotion leaves only the first-time check.
	 */
	public boolean shouldHidePrices() {
		 return isFirstTimeUser() || (loyaltyPromotion != null && loyaltyPromotion.getType() == LoyaltyPromotion.PromoType.FixedPrice);
	}

	public void loadHomeInfo() {
		
	}
}
