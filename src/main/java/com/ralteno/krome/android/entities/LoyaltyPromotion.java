/*
 * Holds a loyalty promotion read from JSON: loadFromJson copies the message, availability flag and
 * value, and maps the numeric type code through the int constants onto the PromoType enum, whose
 * val holds the same code back. The JSON constructor and any later loadFromJson call both
 * overwrite the fields in place.
 */
package com.ralteno.krome.android.entities;

import org.json.JSONObject;

public class LoyaltyPromotion {
    public static final int NONE = 0;
    public static final int DOLLAR_DISCOUNT = 1;
    public static final int PERCENTAGE_DISCOUNT = 2;
    public static final int FIXED_PRICE = 3;

    private String promoMessage;
    /**
     * Boxed Boolean: null on an object built with the empty constructor, but set to true or false
     * by loadFromJson, since optBoolean returns false for a missing key.
     */
    private Boolean availablePromo;
    private PromoType type;
    private double value;

    public String getPromoMessage() {
        return promoMessage;
    }

    public void setPromoMessage(String promoMessage) {
        this.promoMessage = promoMessage;
    }

    public Boolean getAvailablePromo() {
        return availablePromo;
    }

    public void setAvailablePromo(Boolean availablePromo) {
        this.availablePromo = availablePromo;
    }

    public PromoType getType() {
        return type;
    }

    public void setType(PromoType type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public LoyaltyPromotion() {
    }

    public LoyaltyPromotion(JSONObject loyal) {
        this.loadFromJson(loyal);
    }

    public void loadFromJson(JSONObject loyalty) {
        this.promoMessage = loyalty.optString("promoMessage");
        this.availablePromo = loyalty.optBoolean("availablePromo");
        // A missing or non-numeric value yields NaN from optDouble, not 0.
        this.value = loyalty.optDouble("value");

        // A missing type reads as 0 and maps to None; a code outside 0 to 3 matches no case, so
        // type keeps whatever it held before (null on a new object).
        int pType = loyalty.optInt("type");
        switch (pType) {
            case LoyaltyPromotion.NONE:
                this.type = PromoType.None;
                break;
            case LoyaltyPromotion.DOLLAR_DISCOUNT:
                this.type = PromoType.DollarDiscount;
                break;
            case LoyaltyPromotion.PERCENTAGE_DISCOUNT:
                this.type = PromoType.PercentDiscount;
                break;
            case LoyaltyPromotion.FIXED_PRICE:
                this.type = PromoType.FixedPrice;
                break;
        }
    }

    public enum PromoType {
        None(LoyaltyPromotion.NONE),
        DollarDiscount(LoyaltyPromotion.DOLLAR_DISCOUNT),
        PercentDiscount(LoyaltyPromotion.PERCENTAGE_DISCOUNT),
        FixedPrice(LoyaltyPromotion.FIXED_PRICE);
        public int val;

        PromoType(int val) {
            this.val = val;
        }
    }
}
