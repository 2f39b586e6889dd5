/*
 * Represents a promotion read from JSON: numeric type and coupon-type codes are mapped onto
 * PromoType and CouponType, and the is* helpers classify the result. Coupon details are read only
 * for coupon promotions, and isFreeTrial also asks the current User whether any orders exist.
 */
package com.ralteno.krome.android.entities;

import org.json.JSONObject;

public class Promotion {
    private static final int NONE = 0;
    private static final int FREE_CREDS = 1;
    private static final int COUPON = 2;
    private static final int FIXED_PRICE = 3;
    /**
     * PERCENTAGE and CREDITS are coupon-type codes, a separate scale from the promotion type
     * codes, so PERCENTAGE sharing the value 1 with FREE_CREDS causes no clash.
     */
    private static final int PERCENTAGE = 1;
    private static final int CREDITS = 0;
    private static final int FREE_PAID = 4;

    public enum CouponType {
        Percentage(PERCENTAGE),
        Credits(CREDITS);

        public int val;

        CouponType(int val) {
            this.val = val;
        }
    }

    public enum PromoType {
        None(NONE),
        FreeCredits(FREE_CREDS),
        Coupon(COUPON),
        FixedPrice(FIXED_PRICE),
        FreePaid(FREE_PAID);

        public int val;

        PromoType(int val) {
            this.val = val;
        }
    }

    private PromoType type;
    private double value;
    private CouponType couponType;
    private String code;

    public PromoType getType() {
        return type;
    }

    public void setType(int type) {
        switch (type) {
            case FREE_CREDS:
                this.type = PromoType.FreeCredits;
                break;
            case COUPON:
                this.type = PromoType.Coupon;
                break;
            case FIXED_PRICE:
                this.type = PromoType.FixedPrice;
                break;
            case FREE_PAID:
                this.type = PromoType.FreePaid;
                break;
            // Unknown codes, and NONE itself, map to None.
            default:
                this.type = PromoType.None;
                break;
        }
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public CouponType getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        switch (couponType) {
            case PERCENTAGE:
                this.couponType = CouponType.Percentage;
                break;
            // Only code 1 means Percentage; 0 and every other code mean Credits.
            default:
                this.couponType = CouponType.Credits;
                break;
        }
    }

    public void setCouponType(CouponType couponType) {
        this.couponType = couponType;
    }

    public boolean isFreeTrial(){
        // True only for a 100% percentage coupon when the user has no orders; a value of 99.5 or a
        // Credits coupon returns false.
        return (this.getType()==PromoType.Coupon && this.getCouponType()==CouponType.Percentage && this.getValue()==100 && !User.getInstance().hasOrders());
    }

    public boolean isFixedPrice(){
        return this.getType() == PromoType.FixedPrice;
    }

    public boolean isFreeCredits(){
        return this.getType() == PromoType.FreeCredits;
    }

    public boolean isFreePaid() {return this.getType() == PromoType.FreePaid;}

    public void loadFromJSON(JSONObject promocion) {
        if (promocion != null) {
            // A missing type defaults to 1, which maps to FreeCredits.
            this.setType(promocion.optInt("type", 1));
            this.setValue(promocion.optDouble("value", 0));

            // For other types, code and couponType keep their previous values.
            if (this.getType() == PromoType.Coupon) {
                this.setCode(promocion.optString("couponCode"));
                this.setCouponType(promocion.optInt("couponType", 1));
            }
        }
    }

    public boolean isEmpty() {
        // Evaluated as (value not above 0 and not FreePaid) or None: value 0 with Coupon is empty,
        // value 0 with FreePaid is not, and None is empty whatever the value.
        return !(this.value > 0) && this.type!=PromoType.FreePaid || this.type.equals(PromoType.None);
    }

    public void clear() {
        // Only value and type are reset; code and couponType keep their values.
        this.value = 0;
        this.setType(Promotion.NONE);
    }
}
