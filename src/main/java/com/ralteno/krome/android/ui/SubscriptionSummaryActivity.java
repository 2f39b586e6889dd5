/*
 * Shows the order summary for a subscription plan and takes the user through paying for it with
 * the Braintree drop-in. On creation it requests a payment client token; once a user name is
 * present (after a login screen if not) it loads the purchase profile, stores the credits and
 * discount in the shared User, and then applies the session promotion, if any, to compute the
 * totals. A redeemed coupon is validated by a service and recomputes the totals, and completing
 * the order opens the payment screen for the computed charge. The returned nonce is sent to the
 * subscribe service, whose success opens the confirmation screen. Every service reply arrives in
 * onServiceExecuted, keyed by service name. While the screen is paused, a delayed reminder
 * notification is scheduled, and resuming cancels it.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Coupon;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.interfaces.SpanClickListener;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GetTokenService;
import com.ralteno.krome.android.webservices.PromoValidationService;
import com.ralteno.krome.android.webservices.PurchaseProfileService;
import com.ralteno.krome.android.webservices.SubscribeService;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionSummaryActivity extends BaseActivity implements SpanClickListener {
    /**
     * Intent extra keys. The plan key is read in onCreate and passed on to the confirmation
     * screen; the price extra supplies the unit price, 9.99 when absent.
     */
    public static final String PLAN_KEY = "PLAN_KEY";
    public static final String PRICE = "PRICE";

    
    /**
     * Request codes for started activities and ids for prompts; onActivityResult and the dialog
     * click callbacks tell flows apart by these values, so each must stay distinct.
     */
    private static final int YOUR_INFORMATION_REQUEST_CODE = 104;
    private static final int ZOOZ_CHECKOUT_ACTIVITY = 33;
    private static final int UPGRADE_DIALOG = 41;
    private static final int REEDIT_DIALOG = 42;
    private static final int LOYALTY_DISCOUNT_WARNING = 321;
    private static final int BRAINTREE_CHECKOUT_ACTIVITY = 43;

    
    private String picturePath;

    
    protected boolean uploadingPhoto = false;
    private boolean photoUploaded = false;

    
    /**
     * Order figures from the last calculateOrderSummary run. orderTotal is the displayed total,
     * clamped at 0 and rounded to cents; transactionAmount is what Braintree charges, raised to
     * 0.50 when the total is between 0 and 0.50.
     */
    private double orderTotal;
    private double transactionAmount;
    private double unitPrice;
    private double promopaid;
    private double percentageDis;
    private double promoCredits;
    /**
     * Credits actually applied: the smaller of available credits and the price after discounts.
     */
    private double usedCredits;
    private String orderType;
    private double subtotal;
    private boolean isUpgrade;
    
    private String planKey;
    private String orderRequestsText;

    private int level;

    private EditText textCoupon;

    private double totalDue;

    private boolean isFreeTrial;

    /**
     * Filled from the GetTokenService reply; an empty or null token makes showBraintree skip the
     * payment screen.
     */
    private String clientToken;

    /**
     * Starts with an empty code; it is replaced only by a validated coupon that is not free-trial,
     * and validatePromo may set its code from the session promotion.
     */
    private Coupon coupon;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_subscription_summary);

        planKey = getIntent().getStringExtra(PLAN_KEY);
        textCoupon = (EditText) findViewById(R.id.edit_coupon);
        coupon = new Coupon();
        coupon.setCode("");

        findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loyalty discount and a coupon cannot be combined; onPositiveClick sends the code once confirmed.
                if (User.getInstance().getDiscountType() > 0) {
                    AlertFragmentHelper.showPrompt(SubscriptionSummaryActivity.this,
                            "Please note that coupons cannot be combined. Would you like to replace the loyalty" +
                                    " discount with the coupon?",
                            SubscriptionSummaryActivity.this, LOYALTY_DISCOUNT_WARNING, "Warning", "Yes", "Cancel");
                } else {
                    PromoValidationService.executeRequest(SubscriptionSummaryActivity.this,
                            textCoupon.getText().toString());
                }
            }
        });

        // The progress dialog is shown first; showBraintree dismisses it if no token has arrived
        // yet, and the payment result path dismisses it on cancel.
        findViewById(R.id.btn_complete_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                showBraintree();
            }
        });

        // The token is requested at once; if its reply has not arrived when the user taps
        // complete, nothing opens.
        GetTokenService.executeRequest(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    
    /**
     * Shared by notify in the reminder and cancel in onResume so both act on the same
     * notification.
     */
    protected static final int NOTIFICATION_CART_ID = 12;
    /**
     * Holds the pending reminder runnable; onResume and onDestroy clear it so a reminder does not
     * fire after the user returns or the screen is gone.
     */
    private final Handler handler = new Handler();
    
    @Override
    public void onPause() {

        // The reminder posts only while this flag is true; onResume sets it back to false.
        MyApplication.displayNotification = true;
        // Reminds the user about the pending order after the configured delay
        Runnable runner = new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                Log.d("Notification", "Placing notification");
                Intent resultIntent = new Intent(SubscriptionSummaryActivity.this, SubscriptionSummaryActivity.class);

                
                // CLEAR_TOP with SINGLE_TOP reopens the existing summary screen instead of
                // stacking a new copy on top.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(SubscriptionSummaryActivity.this, 0, resultIntent, 0);
                Notification notification;
                // From API 16 the platform builder with BigTextStyle lets a long cart message
                // expand; older devices get a plain NotificationCompat notification.
                if (Build.VERSION.SDK_INT >= 16) {
                    Notification.Builder builder = new Notification.Builder(MyApplication.getContext())
                    .setContentTitle("Your order is waiting!")
                    .setContentText(Session.getInstance().getCartMessage())
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.notification_icon);

                    notification = new Notification.BigTextStyle(builder).bigText(Session.getInstance()
                        .getCartMessage()).setBigContentTitle("Your order is waiting!").build();
                } else {
                    notification = new NotificationCompat.Builder(MyApplication.getContext())
                    .setContentTitle("Your order is waiting!")
                    .setContentText(Session.getInstance().getCartMessage())
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .build();
                }


                TaskStackBuilder stackBuilder = TaskStackBuilder.from(SubscriptionSummaryActivity.this);
                stackBuilder.addParentStack(SubscriptionSummaryActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Auto-cancel removes the notification when tapped; default sound and vibration
                // are added to the flags.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.contentIntent = pIntent;
                if (MyApplication.displayNotification) {
                    notificationManager.notify(NOTIFICATION_CART_ID, notification);
                }

            }
        };
        // The delay is stored in minutes: 5 gives 300000 ms, 2.5 gives 150000 ms. Coming back or
        // closing the screen removes the reminder that has not fired yet.
        handler.postDelayed(runner, (long) (Session.getInstance().getNotificationDelay() * 60000));
        Log.d("Notification", "Notification set for: " + (long) (Session.getInstance().getNotificationDelay() * 60000) + "millis");
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Drops any reminder not yet fired and removes one already shown.
        handler.removeCallbacksAndMessages(null);
        if (Context.NOTIFICATION_SERVICE != null) {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("Notification", "Nolled!");
            nMgr.cancel(NOTIFICATION_CART_ID);
            MyApplication.displayNotification = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With no user name, the login screen runs first; onActivityResult loads the profile on
        // RESULT_OK and closes this screen otherwise.
        if (User.getInstance().getName().length() == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, YOUR_INFORMATION_REQUEST_CODE);
        } else {
            loadUserData();
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == YOUR_INFORMATION_REQUEST_CODE) {
                loadUserData();
            }
        } else {
            if (requestCode == YOUR_INFORMATION_REQUEST_CODE) {
                finish();
            }
        }
        
        // INFO_DIALOG_RESULT comes from the base activity; its left button closes this screen.
        if ((requestCode == INFO_DIALOG_RESULT && resultCode == InfoDialogActivity.RESULT_LEFT_BTN)) {
            finish();
        }
        // On RESULT_OK the nonce is read from the drop-in extra and sent to subscribe; the
        // progress dialog stays up because the subscribe reply closes the screen. Other results
        // only dismiss the dialog, with an error alert on cancel.
        if (requestCode == BRAINTREE_CHECKOUT_ACTIVITY) {
            switch (resultCode) {
                case RESULT_OK:
                if (data != null) {
                    PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra(
                        "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    String nonce = paymentMethodNonce.getNonce();
                    subscribe(nonce);
                    Log.d("NONCE", nonce);
                } else {
                    AlertFragmentHelper.showAlertDialog(this, R.string.error_payment);
                }
                break;
                case RESULT_CANCELED:
                    AlertFragmentHelper.showAlertDialog(this, R.string.error_payment);
                    super.dismissProgressDialog();
                    break;
                default:
                    super.dismissProgressDialog();
            }
        }


        // Called after all branches so the base activity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void subscribe(String nonce) {
        // Sends the plan key with the payment nonce; the reply is handled in onServiceExecuted.
        SubscribeService.executeRequest(this, planKey, nonce);
    }

    private void loadUserData() {
        // The reply updates User and then runs validatePromo; a failed request also ends in
        // validatePromo.
        PurchaseProfileService.executeRequest(this, isUpgrade);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        // Reports every menu item as handled, including ones this switch ignores.
        return true;
    }
    @Override
    public void onPositiveClick(int idDialog) {
        if (idDialog == UPGRADE_DIALOG) {
            if (isUpgrade) {
                // Callers tell the outcomes apart by result code: RESULT_UPGRADED for an upgrade, RESULT_REEDIT to
                // re-edit, RESULT_OK otherwise.
                setResult(RESULT_UPGRADED);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        } else if (idDialog == LOYALTY_DISCOUNT_WARNING) {
            // Clearing the loyalty discount before sending the code keeps the two from combining,
            // as the prompt warned.
            User.getInstance().setDiscountType(0);
            String coupon = textCoupon.getText().toString();
            PromoValidationService.executeRequest(this, coupon);

        }
        super.onPositiveClick(idDialog);
    }

     /**
      * Cancelling the loyalty warning reaches only the base handler, so the loyalty discount stays
      * and no code is sent.
      */
     @Override
        public void onNegativeClick(int idDialog) {
        if (idDialog == UPGRADE_DIALOG) {
            if (isUpgrade) {
                setResult(RESULT_UPGRADED);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
        if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        }
        super.onNegativeClick(idDialog);
    }

    @Override
    public void onNeutralClick(int idDialog) {
        if (idDialog == UPGRADE_DIALOG) {           
                // Unlike the positive and negative buttons, neutral returns RESULT_UPGRADED whether or not this
                // is an upgrade.
                setResult(RESULT_UPGRADED);
            finish();
        }
        if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        }
        super.onNeutralClick(idDialog);
    }
    
    @Override
    public void onSpanClicked(View view, URLSpan span) {
        
    }
    
    /**
     * The no-promotion case: zero paid credits, zero percentage and zero fixed discount.
     */
    private void calculateOrderSummary() {
        calculateOrderSummary(0, 0, 0);
    }

    private void calculateOrderSummary(Coupon coupon) {
        // The dialog prices the percentage against the first session product, while the summary
        // uses the price extra. With amount 2, percentage 10 and price 9.99: Math.round(99.9) is
        // 100, 100/100 gives 1.00, so 3.00 is reported.
        double price = Session.getInstance().getProductList().get(0).getPrice();
        double discountAmount2 = coupon.getDiscountAmount() + (Math.round(coupon.getDiscountPercentage() * price) / 100d);
        AlertFragmentHelper.showAlertDialog(this, "There is " + Utils.formatPrice(coupon.getBalanceAmount()) + " in paid credits and " + Utils.formatPrice(discountAmount2)
            + " in discount value towards your current purchase.", "Success, your code is valid");
        calculateOrderSummary(coupon.getBalanceAmount(), coupon.getDiscountPercentage(), coupon.getDiscountAmount());
    }

    /**
     * paid is credits the code adds, percentage a whole-number percent and amount a fixed
     * discount. The first matching branch names orderType, so combined cases come before single
     * ones; percentageDis is set only for a percentage-only code. For paid 0, percentage 20,
     * amount 0, price 9.99 and 1.00 user credits: discounts are Math.round(199.8)/100 = 2.00,
     * subtotal 7.99, usedCredits 1.00 and the total is 6.99.
     */
    private void calculateOrderSummary(double paid, double percentage, double amount) {
        orderType = "";
        percentageDis = 0;
        if (isFreeTrial) {
            orderType = "free trial";
        } else if (isUpgrade) {
            orderType = "upgrade";
        } else if (((paid > 0) && (amount > 0))) {
            orderType = "discount credits + paid";
        } else if (((percentage > 0) && (amount > 0))) {
            orderType = "discount percentage + paid";
        } else if (paid > 0) {
            orderType = "paid credits";
        } else if (percentage > 0) {
            percentageDis = percentage;
            orderType = "discount percentage";
        } else if (amount > 0) {
            orderType = "discount credits";
        } else {
            orderType = "no discount";
        }
        TextView textPrice = (TextView) findViewById(R.id.text_price);
        TextView textCredits = (TextView) findViewById(R.id.text_credits);
        TextView textDiscounts = (TextView) findViewById(R.id.text_discounts);
        TextView textTotal = (TextView) findViewById(R.id.text_total);

        double price = getIntent().getDoubleExtra(PRICE, 9.99);
        unitPrice = price;
        promopaid = paid;
        double credits = paid + User.getInstance().getCreditsAvailable();
        double discounts = amount + (Math.round(price * percentage) / 100.0);
        promoCredits = discounts;
        subtotal = unitPrice - promoCredits;
        if (credits >= subtotal) {
            usedCredits = subtotal;
        } else {
            usedCredits = credits;
        }
        credits = Utils.round(credits, 2);
        discounts = Utils.round(discounts, 2);
        textPrice.setText(Utils.formatPrice(price));
        textCredits.setText(Utils.formatPrice(credits));
        textDiscounts.setText("-" + Utils.formatPrice(discounts));
        // Clamped so credits larger than the remaining price never show a negative total.
        orderTotal = Utils.round(Math.max(0, price - discounts - credits), 2);
        transactionAmount = orderTotal;
        // A total of exactly 0 needs no charge. A total of 0.30 is charged as 0.50, and the alert
        // reports the 0.20 difference as free credits.
        if (orderTotal < 0.5 && orderTotal > 0) {
            transactionAmount = 0.5;
            AlertFragmentHelper.showAlertDialog(this, "A minimum purchase of $0.50 is required. We will charge you the difference and add you "
                + Utils.formatPrice(transactionAmount - orderTotal) + " on free credits.", "Minimum Purchase of $0.50");
        }
        textTotal.setText(Utils.formatPrice(orderTotal));
    }

    private void showBraintree() {
        if (clientToken != null && !clientToken.isEmpty()) {
            // The charge is transactionAmount, not orderTotal, so the 0.50 minimum applies; the
            // description reads "1 " followed by the plan key.
            PaymentRequest paymentRequest = new PaymentRequest()
                    .clientToken(clientToken)
                    .primaryDescription("1 " + planKey)
                    .amount(Utils.formatPriceTrimmed(transactionAmount))
                    .submitButtonText("Subscribe")
                    .actionBarTitle("Subscribe");

            startActivityForResult(paymentRequest.getIntent(this), BRAINTREE_CHECKOUT_ACTIVITY);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onServiceExecuted(String service, String result) {
        // A coupon whose JSON fails to parse, or that is free-trial only, leaves the previous
        // coupon and totals unchanged.
        if (service.equals(PromoValidationService.getServiceName())) {
            try {
                JSONObject json = new JSONObject(result);
                Coupon temp = new Coupon();
                temp.loadFromJSON(json);
                temp.setCode(textCoupon.getText().toString());
                if (temp.isFreeTrial()) {
                    AlertFragmentHelper.showAlertDialog(this, "The coupon you entered is for free trial orders only and cannot be used towards a Plan.", "Oops!");
                } else {
                    coupon = temp;
                    calculateOrderSummary(coupon);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (service.equals(PurchaseProfileService.getServiceName())) {
            try {
                JSONObject json = new JSONObject(result);
                // Missing keys fall back to org.json defaults: NaN for optDouble and 0 for optInt.
                double creditsAvailable = json.optDouble("cr");
                int discountType = json.optInt("dt");
                int ordersCount = json.optInt("oc");
                double discountValue = json.optDouble("dv");
                User.getInstance().setCreditsAvailable(creditsAvailable);
                User.getInstance().setDiscountType(discountType);
                User.getInstance().setDiscountValue(discountValue);
                User.getInstance().setOrdersCount(ordersCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, using whatever values User already held.
            validatePromo();
        } else if (service.equals(GetTokenService.getServiceName())) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing key yields an empty string, which showBraintree treats as no token.
                clientToken = json.optString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (service.equals(SubscribeService.getServiceName())) {
            // A successful subscription stores the returned subscription, opens the confirmation
            // screen with the plan key and closes this screen with RESULT_OK.
            User.getInstance().getSubscription().loadFromJSON(result);
            Intent intent = new Intent(this, SubscriptionConfirmationActivity.class);
            intent.putExtra(PLAN_KEY, planKey);
            this.startActivity(intent);
            this.setResult(RESULT_OK);
            finish();
        }
        super.onServiceExecuted(service, result);
    }

    /**
     * Precedence: an upgrade ignores promotions; a missing or empty promotion or a set orders flag
     * gives no discount; free credits count as paid credits; other promotions set the coupon code,
     * and only the Credits coupon type applies its value as a fixed discount. Any other coupon
     * type leaves the summary uncalculated.
     */
    private void validatePromo() {
        Promotion temp = Session.getInstance().getPromotion();
        if (isUpgrade) {
            calculateOrderSummary();
        } else {
            if (temp == null || temp.isEmpty() || Session.getInstance().isOrdersFlag()) {
                calculateOrderSummary();
            } else {
                if (temp.getType() == Promotion.PromoType.FreeCredits) {
                    calculateOrderSummary(temp.getValue(), 0, 0);
                } else {
                    coupon.setCode(temp.getCode());
                    if (temp.getCouponType() == Promotion.CouponType.Credits) {
                        calculateOrderSummary(0, 0, temp.getValue());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceStarted() {
        // uploadingPhoto is one-shot: the next service start after it is set shows the upload
        // message and tracks the screen, then clears it.
        if (uploadingPhoto) {
            showProgressDialog("Uploading photo...");
            AnalyticsHelper.trackScreenview("Upload Photo");
            MixpanelHelper.trackEvent("Upload Photo");
            uploadingPhoto = false;
        } else {
            super.onServiceStarted();
        }
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {
        // A failed profile request still computes the summary from the credits and discount User
        // already holds.
        if (service.equals(PurchaseProfileService.getServiceName())) {
            dismissProgressDialog();
            validatePromo();
        } else {
            super.onServiceFailed(service, error);
        }
    }

    private void showPlanTerms(String title, String text) {
        // Builds a full-width dialog pinned to the top; dimming is cleared before the content view
        // is set and added again after it, so the final dialog dims what is behind it. The body
        // text is parsed as HTML.
        final Dialog overlayInfo = new Dialog(this, R.style.DialogSlideAnim);
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = overlayInfo.getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayInfo.getWindow().setAttributes(lp);
        overlayInfo.setCancelable(true);
        overlayInfo.setCanceledOnTouchOutside(true);
        overlayInfo.setContentView(R.layout.layout_krome_dialog);
        overlayInfo.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView txtTitle = (TextView) overlayInfo.findViewById(R.id.text_title);
        txtTitle.setText(title);
        TextView txtBody = (TextView) overlayInfo.findViewById(R.id.text_body);

        txtBody.setText(Html.fromHtml(text));

        overlayInfo.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayInfo.dismiss();
                }
                });

        overlayInfo.show();
    }
}
