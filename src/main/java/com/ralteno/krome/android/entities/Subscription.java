/*
 * Holds one subscription plan's details and status, filled either by a constructor or by
 * loadFromJSON, which reads short server keys. Numeric status codes from 0 to 3 map to
 * SubscriptionStatus through setStatus(int). hasError and getErrorMessage read the status, so it
 * must be set before they are called; the no-argument constructor leaves it null.
 */
package com.ralteno.krome.android.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
	
	/**
	 * Each constant pairs a numeric code matching the STATUS_* constants with a user-facing
	 * message. Active's message is empty.
	 */
	public enum SubscriptionStatus { 
	    Active(0, ""), 
	    Canceled(3, "Your transaction is cancelled"),
	    Expired(2, "Your subscription has expired"),
	    PastDue(1, "Your payment failed.") ;
        public int val;
        public String errorMsg;
        SubscriptionStatus(int val, String error) { 
            this.val = val; 
            this.errorMsg = error;
        }
    };

	/**
	 * Used by setStatus(int) to map server codes; each value equals the val of the matching enum
	 * constant.
	 */
	private static final int STATUS_ACTIVE = 0;
	private static final int STATUS_PASTDUE = 1;
	private static final int STATUS_EXPIRED = 2;
	private static final int STATUS_CANCELED = 3;
	
	private int id;
	private String planKey;
	private String name;
	private String description;
	private int maxPhotos;
	private int usedPhotos;
	private String renewDate;
	private String paymentTypeUrl;
	private double price;
	private SubscriptionStatus status;
    
	public Subscription(){}
    
    /**
     * Sets every field except id, which has to come from setId or loadFromJSON.
     */
    public Subscription(String name, String planKey, String description, int maxPhotos, int usedPhotos, String renewDate, String paymentTypeUrl, SubscriptionStatus status, double price) {
    	this.name = name;
        this.planKey = planKey;
        this.description = description;
        this.maxPhotos = maxPhotos;
        this.usedPhotos = usedPhotos;
        this.renewDate = renewDate;
        this.paymentTypeUrl = paymentTypeUrl;
        setStatus(status);
        this.price = price;
    }
    
    /**
     * Same as the enum-status constructor, but maps the code through setStatus(int), so an unknown
     * code leaves status null.
     */
    public Subscription(String name, String planKey, String description, int maxPhotos, int usedPhotos, String renewDate, String paymentTypeUrl, int status, double price) {
    	this.name = name;
        this.planKey = planKey;
        this.description = description;
        this.maxPhotos = maxPhotos;
        this.usedPhotos = usedPhotos;
        this.renewDate = renewDate;
        this.paymentTypeUrl = paymentTypeUrl;
        setStatus(status);
        this.price = price;
    }
    
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlanKey() {
        return planKey;
    }
    
    public void setPlanKey(String planKey) {
		this.planKey = planKey;
	}
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
		this.description = description;
	}
    
    public int getMaxPhotos() {
        return maxPhotos;
    }
    
    public void setMaxPhotos(int maxPhotos) {
		this.maxPhotos = maxPhotos;
	}
    
    public int getUsedPhotos() {
        return usedPhotos;
    }
    
    public void setUsedPhotos(int usedPhotos) {
		this.usedPhotos = usedPhotos;
	}
    
    public String getRenewDate() {
        return renewDate;
    }
    
    public void setRenewDate(String renewDate) {
		this.renewDate = renewDate;
	}
    
    public String getPaymentTypeUrl() {
		return paymentTypeUrl;
	}

	public void setPaymentTypeUrl(String paymentTypeUrl) {
		this.paymentTypeUrl = paymentTypeUrl;
	}

	/**
	 * True for PastDue, Expired and Canceled, and false only for Active.
	 */
	public boolean hasError() {
		return !status.equals(SubscriptionStatus.Active);
	}
    
    public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	public String getErrorMessage() {
		return status.errorMsg;
	}
	
	public SubscriptionStatus getStatus() {
		return status;
	}

	public void setStatus(SubscriptionStatus status) {
		this.status = status;
	}
	
	/**
	 * For example, 2 becomes Expired, while 7 falls to the default branch and keeps the previous
	 * status.
	 */
	public void setStatus(int status) {
		switch (status) {
		case STATUS_ACTIVE:
			this.status = SubscriptionStatus.Active;
			break;
			
		case STATUS_PASTDUE:
			this.status = SubscriptionStatus.PastDue;
			break;
			
		case STATUS_EXPIRED:
			this.status = SubscriptionStatus.Expired;
			break;
			
		case STATUS_CANCELED:
			this.status = SubscriptionStatus.Canceled;
			break;

		default:
			break;
		}
	}
    
    /**
     * Missing keys give "" for strings, 0 for ints and NaN for "sp". A missing "st" therefore
     * reads as 0, which is Active. planKey is not read from the JSON.
     */
    public void loadFromJSON(JSONObject json) {
    	if(json != null) {
			setName(json.optString("sn"));
			setDescription(json.optString("sd"));
			setPrice(json.optDouble("sp"));
			setMaxPhotos(json.optInt("mxo"));
			setId(json.optInt("sid"));
			setRenewDate(json.optString("nbd"));
			setStatus(json.optInt("st"));
			setUsedPhotos(json.optInt("cro"));
			setPaymentTypeUrl(json.optString("purl"));
		}
	}

	/**
	 * Expects the subscription nested under "sbc". Without that key null is passed and no field
	 * changes; a parse error is printed and also changes nothing.
	 */
	public void loadFromJSON(String sub) {
		try {
			JSONObject jsonSub = new JSONObject(sub);
			loadFromJSON(jsonSub.optJSONObject("sbc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-sensitive substring check on the name: "Gold Plan" matches and "gold plan" does not.
	 */
	public boolean isGold() {
		return getName().contains("Gold");
	}
	
	/**
	 * Used 3 of max 5 gives true, and 5 of 5 gives false. With maxPhotos 0 it is false for any
	 * non-negative usage.
	 */
	public boolean isValid() {
		return getUsedPhotos() < getMaxPhotos();
	}

}
