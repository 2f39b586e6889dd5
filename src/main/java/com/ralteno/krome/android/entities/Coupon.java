package com.ralteno.krome.android.entities;

import org.json.JSONObject;

/**
 * A validated promo code: {"balanceAmount": double (paid credits), "discountAmount": double,
 * "discountPercentage": double (whole percent), "freeTrial": bool}. The code itself is set by the
 * caller.
 */
public class Coupon {

    private String code;
    private double balanceAmount;
    private double discountAmount;
    private double discountPercentage;
    private boolean freeTrial;

    public Coupon() {
    }

    public void loadFromJSON(JSONObject json) {
        balanceAmount = json.optDouble("balanceAmount", 0);
        discountAmount = json.optDouble("discountAmount", 0);
        discountPercentage = json.optDouble("discountPercentage", 0);
        freeTrial = json.optBoolean("freeTrial");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }
}
