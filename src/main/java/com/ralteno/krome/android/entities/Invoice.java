/*
 * Invoice figures for an order, filled from a JSON object by loadFromJSON and passed between
 * Android components as a Parcelable. loadFromJSON sets every field except type, which stays Order
 * unless setType is called. writeToParcel and the Parcel constructor move the same fields in the
 * same order, so they must change together.
 */
package com.ralteno.krome.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice implements Parcelable {

    private int id;
    private int ordersCount;

    private double availableCredits;
    private double discountCredits;
    private double productPrice;
    private double orderTotal;
    private double usedCredits;
    private double discountPercentage;

    private boolean isFreeTrial;
    private boolean isPromotion;

    private String loyaltyMessage;
    private String promoMessage;
    private String delayWarningMessage;
    private String productName;
    private String orderType;

    private InvoiceType type;

    /**
     * id -1 marks an invoice not yet loaded; loadFromJSON overwrites it, with 0 when invoiceId is
     * missing, since optInt defaults to 0.
     */
    public Invoice() {
        super();

        id = -1;
        type = InvoiceType.Order;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added out of step
     * shifts every later read. Booleans come back from bytes, with nonzero meaning true.
     */
    protected Invoice(Parcel in) {
        id = in.readInt();
        ordersCount = in.readInt();
        availableCredits = in.readDouble();
        discountCredits = in.readDouble();
        productPrice = in.readDouble();
        orderTotal = in.readDouble();
        usedCredits = in.readDouble();
        discountPercentage = in.readDouble();
        isFreeTrial = in.readByte() != 0;
        isPromotion = in.readByte() != 0;
        loyaltyMessage = in.readString();
        promoMessage = in.readString();
        delayWarningMessage = in.readString();
        productName = in.readString();
        orderType = in.readString();
        type = (InvoiceType) in.readValue(InvoiceType.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    public double getAvailableCredits() {
        return availableCredits;
    }

    public void setAvailableCredits(double availableCredits) {
        this.availableCredits = availableCredits;
    }

    public double getDiscountCredits() {
        return discountCredits;
    }

    public void setDiscountCredits(double discountCredits) {
        this.discountCredits = discountCredits;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public void setIsFreeTrial(boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getLoyaltyMessage() {
        return loyaltyMessage;
    }

    public void setLoyaltyMessage(String loyaltyMessage) {
        this.loyaltyMessage = loyaltyMessage;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public void setPromoMessage(String promoMessage) {
        this.promoMessage = promoMessage;
    }

    public String getDelayWarningMessage() {
        return delayWarningMessage;
    }

    public void setDelayWarningMessage(String delayWarningMessage) {
        this.delayWarningMessage = delayWarningMessage;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(double usedCredits) {
        this.usedCredits = usedCredits;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Text that is not valid JSON only prints the stack trace and leaves every field as it was.
     */
    public void loadFromJSON(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            loadFromJSON(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public InvoiceType getType() {
        return type;
    }

    public void setType(InvoiceType type) {
        this.type = type;
    }

    /**
     * Several keys differ from the field names: loyaltyMessage reads promoMessage, promoMessage
     * reads redeemCouponMessage, isPromotion reads couponRedeemed, orderTotal reads totalAmount,
     * usedCredits reads useCredits and discountPercentage reads idp. Missing keys give NaN for
     * doubles, 0 for ints, false for booleans and an empty string for strings.
     */
    public void loadFromJSON(JSONObject json) {
        setAvailableCredits(json.optDouble("availableCredits"));
        setDiscountCredits(json.optDouble("discountCredits"));
        setIsFreeTrial(json.optBoolean("freeTrial"));
        setId(json.optInt("invoiceId"));
        setLoyaltyMessage(json.optString("promoMessage"));
        setOrderType(json.optString("trackingOrderType"));
        setPromoMessage(json.optString("redeemCouponMessage"));
        setDelayWarningMessage(json.optString("delayWarningMessage"));
        setProductName(json.optString("productName"));
        setProductPrice(json.optDouble("productPrice"));
        setIsPromotion(json.optBoolean("couponRedeemed"));
        setOrderTotal(json.optDouble("totalAmount"));
        setOrdersCount(json.optInt("orderCount"));
        setUsedCredits(json.optDouble("useCredits"));
        setDiscountPercentage(json.optDouble("idp"));
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(ordersCount);
        dest.writeDouble(availableCredits);
        dest.writeDouble(discountCredits);
        dest.writeDouble(productPrice);
        dest.writeDouble(orderTotal);
        dest.writeDouble(usedCredits);
        dest.writeDouble(discountPercentage);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (isFreeTrial ? 1 : 0));
        dest.writeByte((byte) (isPromotion ? 1 : 0));
        dest.writeString(loyaltyMessage);
        dest.writeString(promoMessage);
        dest.writeString(delayWarningMessage);
        dest.writeString(productName);
        dest.writeString(orderType);
        // type goes last through writeValue and is read back last with readValue in the
        // constructor.
        dest.writeValue(type);
    }

    /**
     * Parcelable requires this CREATOR to rebuild an Invoice from a Parcel and to make typed
     * arrays.
     */
    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };

    /**
     * True only for a non-empty message; an invoice loaded from JSON without promoMessage gets an
     * empty string and so is not a loyalty invoice.
     */
    public boolean isLoyalty() {
        return getLoyaltyMessage() != null && !getLoyaltyMessage().isEmpty();
    }
}
