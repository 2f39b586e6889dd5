// Stand-in for Braintree's PaymentRequest: part of a billing service that is not rebuilt here.
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;

/**
 * Describes a payment for the drop-in screen; getIntent starts the stand-in drop-in.
 */
public class PaymentRequest {

    private String mClientToken;
    private String mPrimaryDescription;
    private String mAmount;
    private String mSubmitButtonText;
    private String mActionBarTitle;

    public PaymentRequest clientToken(String clientToken) {
        mClientToken = clientToken;
        return this;
    }

    public PaymentRequest primaryDescription(String primaryDescription) {
        mPrimaryDescription = primaryDescription;
        return this;
    }

    public PaymentRequest amount(String amount) {
        mAmount = amount;
        return this;
    }

    public PaymentRequest submitButtonText(String submitButtonText) {
        mSubmitButtonText = submitButtonText;
        return this;
    }

    public PaymentRequest actionBarTitle(String actionBarTitle) {
        mActionBarTitle = actionBarTitle;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, BraintreePaymentActivity.class)
                .putExtra(BraintreePaymentActivity.EXTRA_CLIENT_TOKEN, mClientToken)
                .putExtra(BraintreePaymentActivity.EXTRA_PRIMARY_DESCRIPTION, mPrimaryDescription)
                .putExtra(BraintreePaymentActivity.EXTRA_AMOUNT, mAmount)
                .putExtra(BraintreePaymentActivity.EXTRA_SUBMIT_BUTTON_TEXT, mSubmitButtonText)
                .putExtra(BraintreePaymentActivity.EXTRA_ACTION_BAR_TITLE, mActionBarTitle);
    }
}
