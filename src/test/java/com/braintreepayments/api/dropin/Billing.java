package com.braintreepayments.api.dropin;

/** Lets tests switch the drop-in stand-in to paid (and back). */
public final class Billing {

    private Billing() {
    }

    public static void setPaid(boolean paid) {
        BraintreePaymentActivity.paid = paid;
    }
}
