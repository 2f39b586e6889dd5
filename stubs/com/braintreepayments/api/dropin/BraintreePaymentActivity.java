// Stand-in for Braintree's drop-in payment screen: a billing service that is not rebuilt here; it answers unpaid.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.UUID;

/**
 * No payment can be taken here, so the screen finishes at once with RESULT_CANCELED. Only tests
 * (same package) may set {@link #paid}; then it finishes with RESULT_OK and a newly made nonce
 * under EXTRA_PAYMENT_METHOD_NONCE.
 */
public class BraintreePaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT_METHOD_NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    public static final String EXTRA_PRIMARY_DESCRIPTION = "com.braintreepayments.api.dropin.EXTRA_PRIMARY_DESCRIPTION";
    public static final String EXTRA_AMOUNT = "com.braintreepayments.api.dropin.EXTRA_AMOUNT";
    public static final String EXTRA_SUBMIT_BUTTON_TEXT = "com.braintreepayments.api.dropin.EXTRA_SUBMIT_BUTTON_TEXT";
    public static final String EXTRA_ACTION_BAR_TITLE = "com.braintreepayments.api.dropin.EXTRA_ACTION_BAR_TITLE";

    /** Set only by tests. */
    static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BraintreePayment", "payment asked for " + getIntent().getStringExtra(EXTRA_AMOUNT));
        if (paid) {
            PaymentMethodNonce nonce = new PaymentMethodNonce(UUID.randomUUID().toString());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_NONCE, nonce));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
