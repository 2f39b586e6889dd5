/*
 * Runs the checkout screen for an edited photo. It handles three flows: a new order, a re-edit of
 * an existing order, and an upgrade of an existing order, chosen from the type of the invoice
 * passed in the intent. Tapping pay may first upload the main photo. It then either creates the
 * order at once, for a zero total, a valid subscription or a free re-edit, or opens the Braintree
 * payment screen with a client token fetched at start-up. The nonce that screen returns is passed
 * to createOrder. Service replies in onServiceExecuted drive each next step: upload, then order,
 * purchase or re-edit, then reference photos one at a time, then the confirmation screen. Coupons
 * fetch a new invoice and redraw the summary. onPause schedules a cart reminder notification and
 * onResume cancels it.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Coupon;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.Subscription;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AdWordsTrackingHelper;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.FacebookTrackingHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.ui.widgets.PinableImageView;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.CreateOrderService;
import com.ralteno.krome.android.webservices.GenerateInvoice;
import com.ralteno.krome.android.webservices.GetTokenService;
import com.ralteno.krome.android.webservices.PurchaseService;
import com.ralteno.krome.android.webservices.ReeditService;
import com.ralteno.krome.android.webservices.ReferenceUploadService;
import com.ralteno.krome.android.webservices.UploadService;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryActivity extends BaseActivity {

    /**
     * Dialog id for the prompt about replacing the loyalty discount with a coupon; onPositiveClick
     * matches this id to send the coupon request once the user agrees.
     */
    private static final int LOYALTY_DISCOUNT_WARNING = 321;
    /**
     * Intent extra keys for callers that start this screen. onCreate reads most of them with
     * defaults: 0 for ids and counts, 2 for the level, null for the path and requests.
     */
    public static final String IS_REEDIT = "isReedit";
    public static final String IS_UPGRADE = "isUpgrade";
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_LEVEL = "orderLevel";
    public static final String ORDER_REQUESTS = "orderReq";
    public static final String PICTURE_ID = "pictureId";
    public static final String REMAINING_FREE_REEDITS = "remainingFreeReedits";
    public static final String REEDIT_PRICE = "reeditPrice";
    public static final String INVOICE = "INVOICE";

    public static final String PICTURE_PATH = "picturePath";
    public static final String FOLDER_ID = "folderId";
    public static final String SCREENSHOT = "screenshot";

    /**
     * Message of the VolleyError this screen builds itself when a local image stream cannot be
     * opened. onServiceFailed compares against it to tell these local failures apart from network
     * errors.
     */
    public static final String STREAM_ERROR = "stream error";

    /**
     * The same id is used to post the cart reminder in onPause and to cancel it in onResume, so a
     * resume removes whatever the last pause posted.
     */
    protected static final int NOTIFICATION_CART_ID = 12;
    /**
     * Created with the activity, so delayed runnables run on the main thread. A single handler
     * holds the pending reminder, which lets removeCallbacksAndMessages(null) drop it in one call.
     */
    private final Handler handler = new Handler();

    /**
     * Set just before an upload request so onServiceStarted shows the upload progress text.
     * onServiceStarted then clears it, so later requests fall back to the default progress.
     */
    protected boolean uploadingPhoto = false;

    /**
     * True while reference photos are still being sent one by one; onServiceStarted then shows the
     * per-photo progress message from TagsManager.
     */
    protected boolean uploadingReferences = false;

    private boolean isReedit;
    private boolean isUpgrade;

    /**
     * Snapshot of the session image view, scaled to its on-screen size. createOrder compresses it
     * to JPEG and sends it as Base64. It stays null for upgrades or when the session holds no
     * view.
     */
    private Bitmap imageThumb;
    /**
     * Starts as the parcel from the intent; each GenerateInvoice reply reloads its fields in
     * place, and displayOrderSummary then redraws from it.
     */
    private Invoice invoice;
    private Uri picturePath;
    private int pictureId;
    private int orderId; // Existing order for re-edits and upgrades, or the newly created one
    private int folderId;
    private int remainingFreeReedits;
    private double reeditPrice;
    /**
     * Only the code is used. It starts empty and is filled by validatePromo from the session
     * promotion; tracking calls report it as the promotion code.
     */
    private Coupon coupon;
    private EditText textCoupon;
    private int retryCount;
    private int level;
    private String orderRequestsText;
    /**
     * didShowPromo becomes true when validatePromo shows a first-order banner or free-trial UI;
     * pushOrderSummary passes it on as IS_FIRSTORDER.
     */
    private boolean showDialogUpgrade, photoUploaded = false, didShowPromo = false;
    /**
     * Filled from the GetTokenService reply. showBraintree opens checkout only when this is
     * non-null and non-empty.
     */
    private String clientToken;
    /**
     * Request codes and dialog ids. The dialog ids route answers in the click handlers; the
     * request codes route results in onActivityResult.
     */
    private static final int REEDIT_DIALOG = 42;
    private static final int UPGRADE_DIALOG = 41;
    private static final int PAYMENT_REQUEST_CODE = 105;
    private static final int BRAINTREE_CHECKOUT_ACTIVITY = 43;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.activity_order_summary);

        // Any loyalty discount held on the shared user is cleared each time this screen is
        // created, before the new invoice is read.
        User.getInstance().clearLoyaltyDiscount();

        // Get intent parameters
        invoice = getIntent().getParcelableExtra(INVOICE);
        // The INVOICE extra is required because its type is read at once. Reedit and Upgrade are
        // checked separately, and any other type falls through to the new-order flow.
        isReedit = (invoice.getType() == InvoiceType.Reedit ? true : false);
        isUpgrade = (invoice.getType() == InvoiceType.Upgrade ? true : false);
        folderId = getIntent().getIntExtra(FOLDER_ID, 0);
        pictureId = getIntent().getIntExtra(PICTURE_ID, 0);
        orderId = getIntent().getIntExtra(ORDER_ID, 0);
        picturePath = getIntent().getParcelableExtra(PICTURE_PATH);
        orderRequestsText = getIntent().getStringExtra(ORDER_REQUESTS);
        level = getIntent().getIntExtra(ORDER_LEVEL, 2);
        // A positive count makes a re-edit free. It skips the token fetch and payment, hides the
        // invoice, and changes the button and screen title.
        remainingFreeReedits = getIntent().getIntExtra(REMAINING_FREE_REEDITS, 0);
        reeditPrice = getIntent().getDoubleExtra(REEDIT_PRICE, 0);

        showDialogUpgrade = false;

        textCoupon = (EditText) findViewById(R.id.edit_coupon);
        // The edited picture is shared through the Session singleton rather than the intent. It
        // may be null, which sends the code to the path-based loading branch.
        PinableImageView imageView = Session.getInstance().getImageView();


        // Set image thumbnail
        if (imageView != null && !isUpgrade) {
            ImageView imageHolder = (ImageView) findViewById(R.id.image_requests);

            // The view is rendered to a bitmap and scaled to the view's current pixel size without
            // filtering. A 300 by 400 view yields a 300 by 400 bitmap.
            imageThumb = imageView.convertToBitmap();
            imageThumb = Bitmap.createScaledBitmap(imageThumb, imageView.getWidth(),
                    imageView.getHeight(), false);

            imageHolder.setImageBitmap(imageThumb);
        } else {
            // Upgrade order

            ImageView imageHolder = (ImageView) findViewById(R.id.image_requests_upgrade);
            // When there is no usable view, or the flow is an upgrade, Picasso loads the stored
            // picture path into the upgrade image holder and shows the placeholder until it
            // arrives.
            Picasso.with(this)
                    .load(picturePath)
                    .placeholder(R.drawable.placeholder)
                    .into(imageHolder);
        }

        // Set a default coupon
        coupon = new Coupon();
        // An empty code stands for "no coupon" in tracking; validatePromo may set a real one
        // before it is first reported.
        coupon.setCode("");

        // The tips overlay is delayed two seconds after creation, and any exception it throws is
        // only printed, so the overlay cannot stop the screen from opening.
        if (isUpgrade) {
            // Initialize Walkthrough
            textCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showTipsOverlay();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 2000);
        }

        // Loyalty invoices schedule their overlay on the same two-second delay as the tips
        // overlay.
        if (invoice.isLoyalty()) {
            // Initialize Loyalty Discount Overlay
            textCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoyaltyDiscountOverlay();
                }
            }, 2000);
        }

        TextView textRequests = (TextView)findViewById(R.id.text_requests);
        // The request text arrives as HTML, so it is parsed for display rather than shown raw.
        textRequests.setText(Html.fromHtml(orderRequestsText));

        // Set listeners

        final Button buttonPayment = (Button) findViewById(R.id.btn_complete_order);
        // Every path starts by showing the progress dialog. Later failures, a missing token or a
        // cancelled payment are what dismiss it.
        buttonPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog();

                if (!isReedit && !isUpgrade) {

                    // Not re-edit or upgrade
                    if (picturePath != null) {
                        // A pictureId of zero or less means the photo is not on the server yet.
                        // The upload goes first, and onServiceExecuted repeats the zero-total,
                        // subscription or Braintree decision once the photo id comes back.
                        if (pictureId <= 0) {
                            uploadingPhoto = true;

                            try {
                                ContentResolver cr = getContentResolver();
                                InputStream stream = cr.openInputStream(picturePath);
                                String filename = Utils.getFilenameFromUri(picturePath, cr);
                                UploadService.executeRequest(OrderSummaryActivity.this, stream,
                                        filename, -1);
                            } catch (Exception e) {
                                // A stream that cannot be opened is reported through
                                // onServiceFailed with the STREAM_ERROR marker, which shows an
                                // error and dismisses the progress dialog for the main upload.
                                onServiceFailed(UploadService.getServiceName(),
                                        new VolleyError(STREAM_ERROR));
                            }

                        } else {
                            // If photo already uploaded then just create the order

                            if (invoice.getOrderTotal() == 0 || User.getInstance().getSubscription().isValid())
                                createOrder("");
                            else
                                // Show credit card form
                                showBraintree();
                        }
                    }
                } else if (isReedit && !isUpgrade) {

                    // A re-edit needs no payment when the total is zero or free re-edits remain;
                    // only then does createOrder run with an empty nonce.
                    if (invoice.getOrderTotal() == 0 || remainingFreeReedits > 0) {
                        createOrder("");
                    } else {
                        // Show credit card form
                        showBraintree();
                    }
                } else if (isUpgrade) {

                    // Upgrades ignore subscriptions and free re-edits; only a zero total lets them
                    // skip the payment screen.
                    if (invoice.getOrderTotal() == 0) {
                        createOrder("");
                    } else {
                        showBraintree();
                    }
                }
            }
        });

        // Listen for subscription events
        findViewById(R.id.btn_cancel_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });

        findViewById(R.id.btn_complete_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription path always uploads the photo, even if pictureId is already
                // set. Once the upload reply arrives, a valid subscription creates the order
                // without payment.
                if (picturePath != null) {
                    uploadingPhoto = true;
                    try {
                        ContentResolver cr = getContentResolver();
                        InputStream stream = cr.openInputStream(picturePath);
                        String filename = Utils.getFilenameFromUri(picturePath, cr);
                        UploadService.executeRequest(OrderSummaryActivity.this, stream, filename, -1);
                    } catch (Exception e) {
                        onServiceFailed(UploadService.getServiceName(),
                                new VolleyError(STREAM_ERROR));
                    }
                }
            }
        });


        final Button buttonRedeem = (Button) findViewById(R.id.btn_redeem);
        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try to redeem a coupon

                String coupon = textCoupon.getText().toString();

                // Codes that are empty after trimming are rejected with an alert. A non-empty
                // loyalty message means a loyalty discount applies, so the user must confirm
                // replacing it; the answer continues in onPositiveClick.
                if (coupon.trim().length() > 0) {
                    // Show dialog warning about Loyalty coupons can't be combined
                    if ( invoice.getLoyaltyMessage().length() > 0 ) {

                        AlertFragmentHelper.showPrompt(
                                OrderSummaryActivity.this,
                                "Please note that coupons cannot be combined. Would you like to" +
                                        " replace the loyalty discount with the coupon?",
                                OrderSummaryActivity.this,
                                LOYALTY_DISCOUNT_WARNING,
                                "Warning",
                                "Yes",
                                "Cancel");

                    } else {
                        // The new invoice comes back asynchronously. onServiceExecuted loads it
                        // into the current invoice and redraws the summary.
                        GenerateInvoice.executeRequest(
                                OrderSummaryActivity.this,
                                invoice.getType(),
                                coupon);
                    }

                } else {
                    // Blank coupon code
                    AlertFragmentHelper.showAlertDialog(
                            OrderSummaryActivity.this,
                            "Oops! Looks like that coupon has been inserted blank.",
                            "Invalid coupon");

                }
            }
        });

        // Upgrades swap the order summary for the upgrade layout and hide the edit image.
        if (isUpgrade) {
            findViewById(R.id.layout_upgrade).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_order_summary).setVisibility(View.GONE);
            findViewById(R.id.image_edit).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_requests_title)).setText(R.string.order_sumary_free_trial);
        }

        if (isReedit && remainingFreeReedits > 0) {
            getSupportActionBar().setTitle("CONFIRM RE-EDIT");
            AnalyticsHelper.trackScreenview("Re Edit Summary");
            JSONObject params = Utils.jsonBuilder("transaction", String.valueOf(orderId), "flow", "reedit");
            MixpanelHelper.trackEvent("Summary Screen", params);
        } else if (isUpgrade) {
            getSupportActionBar().setTitle("FREE PREVIEW SUMMARY");
        }

        setPaymentButtonText();

        // The invoice and re-edit panels are mutually exclusive: a free re-edit shows only the
        // re-edit panel and every other case shows only the invoice.
        boolean isFreeReedit = (isReedit && remainingFreeReedits > 0 ? true : false);
        findViewById(R.id.layout_invoice).setVisibility(isFreeReedit ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_reedit).setVisibility(isFreeReedit ? View.VISIBLE : View.GONE);

        // Listen for image edit tap
        findViewById(R.id.image_requests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the thumbnail shows the requests summary dialog with the same HTML
                // request text shown on screen.
                showSummaryInfoDialogV2(OrderSummaryActivity.this, 0, R.string.retouch_request_summary,
                        R.string.you_asked_your_editor_to,
                        orderRequestsText, R.string.edit, android.R.string.ok,null);
            }
        });

        // Listen for tips tap
        findViewById(R.id.image_free_trial_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsOverlay();
            }
        });

        findViewById(R.id.btn_x_initial_promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the banner brings back the invoice and payment button hidden by
                // showInitialPromotionBanner.
                hideInitialPromotionBanner();
            }
        });

        findViewById(R.id.btn_get_it_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner's buy button reuses the payment button's listener, so it follows
                // exactly the same flow logic.
                buttonPayment.performClick();
            }
        });


        // Get the client token into a member variable
        if (!isReedit || remainingFreeReedits <= 0) {
            // The token is fetched whenever payment might be needed, which is every case except a
            // free re-edit. If the user pays before it arrives, showBraintree just dismisses the
            // progress dialog.
            GetTokenService.executeRequest(this);
        }

        // Display order summary info
        displayOrderSummary();

        /// Set back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The delay warning shows only when the invoice carries a non-empty message.
        if (invoice.getDelayWarningMessage() != null && invoice.getDelayWarningMessage().length() > 0) {
            AlertFragmentHelper.showAlertDialog(
                    this,
                    invoice.getDelayWarningMessage(),
                    getString(R.string.krome_studio_title));
        }

    }

    @Override
    public void onPause() {
        /* Show notification about cart */

        MyApplication.displayNotification = true;

        Runnable runner = new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                Log.d("Notification", "Placing notification");

                //Build notification
                Intent resultIntent = new Intent(OrderSummaryActivity.this, OrderSummaryActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of this screen to the
                // front instead of stacking a new copy when the notification is tapped.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(OrderSummaryActivity.this, 0, resultIntent, 0);

                Notification notification = null;
                // API 16 and above get the expanded big-text style so a long cart message fits;
                // older versions use the compat builder with a single content line.
                if (Build.VERSION.SDK_INT >= 16) {
                    Notification.Builder builder = new Notification.Builder(
                            MyApplication.getContext())
                            .setContentTitle("Your order is waiting!")
                            .setContentText(Session.getInstance().getCartMessage())
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.drawable.notification_icon);

                    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
                    bigTextStyle.bigText(Session.getInstance().getCartMessage());
                    bigTextStyle.setBigContentTitle("Your order is waiting!");

                    notification = bigTextStyle.build();
                } else {
                    notification = new NotificationCompat.Builder(
                            MyApplication.getContext())
                            .setContentTitle("Your order is waiting!")
                            .setContentText(Session.getInstance().getCartMessage())
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.drawable.notification_icon).build();
                }

                TaskStackBuilder stackBuilder = TaskStackBuilder.from(OrderSummaryActivity.this);
                stackBuilder.addParentStack(OrderSummaryActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                // Show notification to the user
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Auto-cancel removes the notification when tapped; default sound and vibration
                // are added on top of the builder's settings.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.contentIntent = pIntent;

                if (MyApplication.displayNotification)
                    notificationManager.notify(NOTIFICATION_CART_ID, notification);
            }
        };
        // The delay is read in minutes: 2.5 gives 150000 ms. The runnable is removed when the
        // screen resumes or closes before it fires.
        handler.postDelayed(runner, (long) (Session.getInstance().getNotificationDelay() * 60000));
        Log.d("Notification", "Notification set for: " + (long) (Session.getInstance().getNotificationDelay() * 60000) + "millis");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Drops any reminder still waiting on the handler, so returning before the delay ends
        // means nothing is posted.
        handler.removeCallbacksAndMessages(null);

        // The flag is cleared before the dialog is shown so it appears only once per setting.
        if (showDialogUpgrade) {
            showDialogUpgrade = false;
            AlertFragmentHelper.showAlertDialog(
                    this,
                    String.format(
                            "Thank you for your purchase of order #%s. Your photo is now available to " +
                                    "download, rate and share.", orderId),
                    OrderSummaryActivity.this,
                    UPGRADE_DIALOG);
        }

        // The id is the constant 12, so this block runs on every resume. It cancels a posted
        // reminder and clears the flag the reminder runnable checks.
        if (NOTIFICATION_CART_ID != 0) {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("Notification", "Cancelled!");
            nMgr.cancel(NOTIFICATION_CART_ID);
            MyApplication.displayNotification = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes any reminder still pending so none is posted after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful payment-method screen goes straight to confirmation and closes this screen
        // with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == PAYMENT_REQUEST_CODE) {
            // Submit payment method and order

            Intent intent = new Intent(this, OrderConfirmationActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }

        // INFO_DIALOG_RESULT comes from the inherited info dialog; its left button closes this
        // screen.
        if (requestCode == INFO_DIALOG_RESULT && resultCode == InfoDialogActivity.RESULT_LEFT_BTN) {
            finish();
        }

        if (requestCode == BRAINTREE_CHECKOUT_ACTIVITY) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        // The nonce from the checkout result is the only payment data sent on.
                        // createOrder passes it to the service for the current flow.
                        PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                        String paymentNonce = paymentMethodNonce.getNonce();

                        createOrder(paymentNonce);
                    }
                    else {
                        AlertFragmentHelper.showAlertDialog(this, R.string.error_payment);
                    }

                    break;

                case RESULT_CANCELED:

                    // Cancel and result code 3 both show the payment error and dismiss the
                    // progress started by the pay button; any other code only dismisses it.
                    AlertFragmentHelper.showAlertDialog(this, R.string.error_payment);
                    super.dismissProgressDialog();
                    break;

                case 3:

                    AlertFragmentHelper.showAlertDialog(this, R.string.error_payment);
                    super.dismissProgressDialog();
                    break;

                default:
                    super.dismissProgressDialog();
                    break;
            }
        }

        super.onActivityResult(requestCode, requestCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the upgrade flow has a help menu; other flows clear the menu.
        if (isUpgrade) {
            getMenuInflater().inflate(R.menu.help_menu, menu);
        } else {
            menu.clear();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Swaps the credits and discount rows for the free-trial row and its help icon, or back when
     * show is false.
     */
    private void showFreeTrialUI(boolean show) {

        final int freeTrials = (show ? View.VISIBLE : View.GONE);
        final int normal = (show ? View.GONE : View.VISIBLE);

        findViewById(R.id.label_credits).setVisibility(normal);
        findViewById(R.id.text_credits).setVisibility(normal);
        findViewById(R.id.label_discounts).setVisibility(normal);
        findViewById(R.id.text_discounts).setVisibility(normal);
        findViewById(R.id.label_free_trial).setVisibility(freeTrials);
        findViewById(R.id.text_free_trial).setVisibility(freeTrials);
        findViewById(R.id.image_free_trial_question).setVisibility(freeTrials);
    }

    /**
     * Shows either the subscription panel or the invoice with the pay button. The summary layout
     * also switches between weight 1.1 with zero height and weight 0.8 with wrapped height. The
     * status text reads used of max, for example "3 of 10", coloured by plan.
     */
    private void toggleSubscriptionUI(boolean show) {
        final int subscriptionVisibility = (show ? View.VISIBLE : View.GONE);
        final int regularVisibility = (show ? View.GONE : View.VISIBLE);

        Subscription sub = User.getInstance().getSubscription();
        boolean isGold = User.getInstance().getSubscription().isGold();

        findViewById(R.id.layout_invoice).setVisibility(regularVisibility);
        findViewById(R.id.btn_complete_order).setVisibility(regularVisibility);
        findViewById(R.id.layout_subscription).setVisibility(subscriptionVisibility);

        if (show) {
            findViewById(R.id.layout_order_summary).setLayoutParams(
                    new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.1f));
            final TextView textSubsStatus = (TextView) findViewById(R.id.text_subscription_offer);
            textSubsStatus.setTextColor(getResources().getColor(isGold ? R.color.krometheme_gold_plan
                    : R.color.krometheme_platinum_plan));
            textSubsStatus.setText(sub.getUsedPhotos() + " of " + sub.getMaxPhotos());
        } else
            findViewById(R.id.layout_order_summary).setLayoutParams(
                    new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
    }

    private void showTipsOverlay() {
        // Free-trial invoices use the drop-down image on the screen instead of a dialog.
        if (invoice.isFreeTrial()) {
            showFreeTrialImage();
        } else {


            final Dialog overlayInfo = new Dialog(this, R.style.DialogSlideAnim);
            overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams wmlp = overlayInfo.getWindow().getAttributes();
            // The dialog is pinned to the top centre with no offset and a transparent background,
            // so only its layout content is visible.
            wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            wmlp.x = 0;   //x position
            wmlp.y = 0;   //y position
            overlayInfo.setCancelable(true);

            // The dialog is shown only when a branch below has set its content layout.
            boolean showDialog = false;

            if (isUpgrade) {
                overlayInfo.setContentView(R.layout.layout_upgrade);
                AnalyticsHelper.trackScreenview("Upgrade Summary/Help");
                overlayInfo.findViewById(R.id.btn_continue_upgrade).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        overlayInfo.dismiss();
                    }
                });
                showDialog = true;
            } else if (invoice.isFreeTrial()) {
                overlayInfo.setContentView(R.layout.layout_free_trial_promotion);
                AnalyticsHelper.trackScreenview("Order Summary/Help");
                showDialog = true;
            }

            // Dimming is turned back on once the content is chosen.
            overlayInfo.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            View imageView = overlayInfo.findViewById(R.id.image);

            // Not every overlay layout has a view with this id, so the tap-to-dismiss listener is
            // attached only when it exists.
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        overlayInfo.dismiss();
                    }
                });
            }

            if (showDialog)
                overlayInfo.show();
        }
    }

    private void showLoyaltyDiscountOverlay() {
    }

    private void showFreeTrialImage() {
        final View image = findViewById(R.id.image_free_trial_dropdpwn);

        // Runs only while the image is hidden, and the fade-in plays only when it was GONE. The
        // redeem button is hidden while the image covers it and comes back when the image is
        // tapped away.
        if (image.getVisibility() == View.GONE || image.getVisibility() == View.INVISIBLE) {

            if (image.getVisibility() == View.GONE)
                image.startAnimation(AnimationUtils.loadAnimation(OrderSummaryActivity.this, R.anim.fadein_fast));

            findViewById(R.id.btn_redeem).setVisibility(View.GONE);

            image.setVisibility(View.VISIBLE);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.btn_redeem).setVisibility(View.VISIBLE);
                    image.startAnimation(AnimationUtils.loadAnimation(OrderSummaryActivity.this, R.anim.fadeout_fast));
                    image.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showInitialPromotionBanner() {

        findViewById(R.id.layout_invoice).setVisibility(View.GONE);

        // The current price line uses the invoice total formatted into the banner subtitle string.
        String currentPrice = String.format(getString(R.string.subtitle_initial_promotion_banner), Utils.formatPrice(invoice.getOrderTotal()));
        ((TextView) findViewById(R.id.text_current_price)).setText(currentPrice);

        View addendum = findViewById(R.id.text_current_price_addendum);
        addendum.setVisibility(View.GONE);

        // FixedPrice shows the fixed savings message. FreePaid also replaces the price with the
        // included text and reveals the addendum. Any other type shows price minus total over
        // price, so 20.00 and 5.00 give 15.00 of 20.00.
        if (Session.getInstance().getPromotion().getType() == Promotion.PromoType.FixedPrice) {
            ((TextView)findViewById(R.id.text_save_price)).setText(R.string.promo_banner_savings_message);
            findViewById(R.id.text_save_price).setVisibility(View.VISIBLE);
        }
        else if (Session.getInstance().getPromotion().getType() == Promotion.PromoType.FreePaid) {
            ((TextView)findViewById(R.id.text_save_price)).setText(R.string.promo_banner_savings_message);
            findViewById(R.id.text_save_price).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.text_current_price)).setText(R.string.promo_is_included);
            addendum.setVisibility(View.VISIBLE);
        }
        else {

            String savePrice = String.format(getString(R.string.body_initial_promotion_banner),
                    Utils.formatPrice(invoice.getProductPrice() - invoice.getOrderTotal()),
                    Utils.formatPrice(invoice.getProductPrice()));

            ((TextView) findViewById(R.id.text_save_price)).setText(Html.fromHtml(savePrice));
            findViewById(R.id.text_save_price).setVisibility(View.VISIBLE);
        }

        // The banner takes the place of the invoice and the pay button; its own buy button
        // triggers the payment flow.
        findViewById(R.id.layout_initial_promotion).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_complete_order).setVisibility(View.GONE);
    }

    private void hideInitialPromotionBanner() {
        findViewById(R.id.layout_initial_promotion).setVisibility(View.GONE);
        findViewById(R.id.layout_invoice).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_complete_order).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_help:
                showTipsOverlay();
                break;
            case R.id.action_done:
                showPayment();
                break;
        }

        // Every item is reported handled, including ids this switch does not match.
        return true;
    }

    private void showPayment() {
        // The result returns as PAYMENT_REQUEST_CODE and is handled at the top of
        // onActivityResult.
        Intent intent = new Intent(this, PaymentMethodActivity.class);
        startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }

    /************************************************************************************************
     * Dialog event listeners
     ***********************************************************************************************/

    @Override
    public void onPositiveClick(int idDialog) {

        if (idDialog == UPGRADE_DIALOG) {

            // RESULT_UPGRADED marks an upgrade, RESULT_REEDIT a re-edit and RESULT_OK a new order.
            // The caller tells the flows apart by these codes.
            if (isUpgrade)
                setResult(RESULT_UPGRADED);
            else
                setResult(RESULT_OK);

            finish();
        } else if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        } else if (idDialog == LOYALTY_DISCOUNT_WARNING) {
            // Replace the loyalty discount with the entered coupon
            User.getInstance().setDiscountType(0);

            // The discount type is reset before the request, so the invoice generated for this
            // coupon replaces the loyalty discount.
            String coupon = textCoupon.getText().toString();
            GenerateInvoice.executeRequest(
                    this,
                    invoice.getType(),
                    coupon
            );
        }

        // The base handler runs for every dialog id after the cases above.
        super.onPositiveClick(idDialog);
    }

    @Override
    public void onNegativeClick(int idDialog) {

        if (idDialog == UPGRADE_DIALOG) {
            if (isUpgrade)
                setResult(RESULT_UPGRADED);
            else
                setResult(RESULT_OK);

            finish();
        }

        if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        }

        // As in onPositiveClick, the base handler still runs after this screen's own cases.
        super.onNegativeClick(idDialog);
    }

    /************************************************************************************************
     * Helper methods
     ***********************************************************************************************/

    private void displayOrderSummary() {
        // Called at creation and after each GenerateInvoice reply, so every field and visibility
        // here is reset from the current invoice each time.
        showFreeTrialUI(invoice.isFreeTrial());

        if (invoice.isFreeTrial())
            showFreeTrialImage();

        validatePromo();

        final TextView textPrice = (TextView) findViewById(R.id.text_price);
        final TextView textCredits = (TextView) findViewById(R.id.text_credits);
        final TextView textDiscounts = (TextView) findViewById(R.id.text_discounts);
        final TextView textTotal = (TextView) findViewById(R.id.text_total);

        // All four amounts come from the invoice, formatted by Utils; the total is what payment
        // uses.
        textPrice.setText(Utils.formatPrice(invoice.getProductPrice()));
        textCredits.setText(Utils.formatPrice(invoice.getAvailableCredits()));
        textDiscounts.setText(Utils.formatPrice(invoice.getDiscountCredits()));
        textTotal.setText(Utils.formatPrice(invoice.getOrderTotal()));

        // Rerun here because a new invoice may change the total to or from zero.
        setPaymentButtonText();

        // Exactly one tracking branch runs per flow; the re-edit branch reports the loyalty flag
        // from the user's discount type instead of the invoice.
        if (!isReedit && !isUpgrade) {
            JSONObject params = Utils.jsonBuilder("flow", "new order", "order type", invoice.getOrderType(),
                    "promotion code", coupon.getCode(), "discount", String.valueOf(invoice.getDiscountCredits()), "credits", String.valueOf(invoice.getUsedCredits()),
                    "due amount", String.valueOf(invoice.getOrderTotal()), "loyalty coupon", String.valueOf(invoice.isLoyalty()));

            MixpanelHelper.trackEvent("Summary Screen", params);
            AnalyticsHelper.trackOrderSummary("Order Summary", invoice.getOrderType(), coupon.getCode(), invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal());
        } else if (!isReedit && isUpgrade) {
            Log.d("track", "Order summary");
            JSONObject params = Utils.jsonBuilder("flow", "upgrade", "order type", "upgrade",
                    "promotion code", coupon.getCode(), "discount", String.valueOf(invoice.getDiscountCredits()), "credits", String.valueOf(invoice.getUsedCredits()),
                    "transaction", String.valueOf(orderId), "due amount", String.valueOf(invoice.getOrderTotal()));

            MixpanelHelper.trackEvent("Summary Screen", params);
            AnalyticsHelper.trackOrderSummary("Upgrade Summary", "upgrade", coupon.getCode(), invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal());
        } else if (isReedit && !isUpgrade) {
            JSONObject params = Utils.jsonBuilder("flow", "reedit", "order type", invoice.getOrderType(), "promotion code", coupon.getCode(), "discount", String.valueOf(invoice.getDiscountCredits()), "credits", String.valueOf(invoice.getUsedCredits()), "due amount", String.valueOf(invoice.getOrderTotal()), "loyalty coupon", String.valueOf(User.getInstance().getDiscountType() > 0));
            MixpanelHelper.trackEvent("Summary Screen", params);
            AnalyticsHelper.trackOrderSummary("Re Edit Summary", invoice.getOrderType(), coupon.getCode(), invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal());
        }
    }

    private void createOrder(final String paymentNonce) {

        if (!isUpgrade && !isReedit) {
            // Calculate image thumbnail
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // A new order cannot be created without a thumbnail, so the screen closes with no
            // order when none was captured.
            if (imageThumb == null) {
                finish();
                return;
            }

            // JPEG quality 70, Base64 encoded with the default flags, gives the thumbnail string
            // sent with the order.
            imageThumb.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final String thumbEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

            CreateOrderService.executeRequest(this, thumbEncoded, pictureId, paymentNonce, invoice);
        } else if (isUpgrade && !isReedit) {
            // Upgrades use the existing orderId and need no thumbnail.
            PurchaseService.executeRequest(this, orderId, paymentNonce, invoice);

        } else if (isReedit) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imageThumb.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final String thumbEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // Paid re-edits send the nonce and invoice; free ones send only the order, folder and
            // thumbnail.
            if (remainingFreeReedits <= 0) {

                ReeditService.executeRequest(this, orderId, folderId, thumbEncoded, paymentNonce, invoice);
            } else {
                // Free re-edit, don't need to send payment method
                ReeditService.executeRequest(this, orderId, folderId, thumbEncoded);
            }
        }
    }

    private void showBraintree() {
        // The description is "1 " followed by the product name, and the amount is the invoice
        // total in its trimmed format.
        final String primaryDescription = ("1 " + invoice.getProductName());

        if ( clientToken != null && !clientToken.isEmpty()){

            PaymentRequest paymentRequest = new PaymentRequest()
                    .clientToken(clientToken)
                    .primaryDescription(primaryDescription)
                    .amount(Utils.formatPriceTrimmed(invoice.getOrderTotal()))
                    .submitButtonText("Purchase")
                    .actionBarTitle("Purchase");

            startActivityForResult(paymentRequest.getIntent(this), BRAINTREE_CHECKOUT_ACTIVITY);
        } else {
            // Without a token the payment screen cannot open, so only the progress dialog is
            // dismissed and the user can tap pay again.
            dismissProgressDialog();
        }
    }

    /************************************************************************************************
     * Service delegate methods
     ***********************************************************************************************/

    @Override
    public void onServiceExecuted(String service, String response) {

        // The base handler runs first, then one branch per service name.
        super.onServiceExecuted(service, response);

        if (service.equals(ReeditService.getServiceName())) {
            AnalyticsHelper.trackScreenview("Re Edit Confirmation");

            Utils.saveUserThumbnail();
            trackPurchaseForReedit();

            TagsManager.getInstance().resetReferenceIndex();
            // After a re-edit the reference photo index restarts at the first photo and the upload
            // chain begins.
            uploadNextReferencePhoto();
        } else if (service.equals(UploadService.getServiceName())) {

            try {
                JSONObject json = new JSONObject(response);
                // optInt gives 0 if photoId is missing. The follow-up decision matches the pay
                // button: zero total or valid subscription creates the order, anything else opens
                // payment.
                pictureId = json.optInt("photoId");

                if (invoice.getOrderTotal() == 0 )
                    createOrder("");
                else if (User.getInstance().getSubscription().isValid())
                    createOrder("");
                else
                    // Show credit card form
                    showBraintree();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (service.equals(CreateOrderService.getServiceName())) {

            try {
                JSONObject json = new JSONObject(response);
                User.getInstance().setCreditsAvailable(json.optDouble("availableCredits"));

                User.saveToPreferences(this);

                // An orderId of 0, whether missing from the reply or from a parse error, stops the
                // chain here: nothing below runs.
                orderId = json.optInt("orderId");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if (orderId != 0) {
                Utils.saveUserThumbnail();

                User.getInstance().incrementPurchases();

                AnalyticsHelper.trackPurchase(String.valueOf(orderId),"Krome", invoice.getOrderTotal(),
                        invoice.getOrderType(), coupon.getCode(), invoice.getProductPrice(),
                        invoice.getDiscountCredits(), invoice.getUsedCredits());

                MixpanelHelper.trackPurchase("new order", invoice.getOrderType(), coupon.getCode(),
                        invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal(),
                        invoice.getProductPrice(), orderId, invoice.isLoyalty());

                MixpanelHelper.trackCreateOrder();

                if (invoice.isFreeTrial())
                    MixpanelHelper.trackFreeTrial();
                else
                    MixpanelHelper.trackPaidOrder();

                NanigansHelper.trackPurchase(invoice.getOrderTotal(), String.valueOf(orderId), invoice.getOrderType(),
                        coupon.getCode(), invoice.getProductPrice(), invoice.getDiscountCredits(), invoice.getDiscountPercentage(),
                        invoice.getUsedCredits());

                FacebookTrackingHelper.trackPurchase(invoice.getOrderTotal(), String.valueOf(orderId), invoice.getOrderType(),
                        coupon.getCode(), invoice.getProductPrice(), invoice.getDiscountCredits(),
                        invoice.getUsedCredits(),invoice.isFreeTrial(), "new order");

                AdWordsTrackingHelper.trackPurchase(getApplicationContext());

                // Setting the orders flag and clearing the promotion means validatePromo treats
                // later orders as not first and no longer shows this promotion.
                Session.getInstance().setOrdersFlag(this, true);
                Session.getInstance().getPromotion().clear();
                User.getInstance().setHasOrders(true);
                User.saveToPreferences(this);

                // Check if there are reference photos to upload
                TagsManager.getInstance().resetReferenceIndex();
                uploadNextReferencePhoto();
            }

        } else if (service.equals(PurchaseService.getServiceName())) {

            try {
                JSONObject json = new JSONObject(response);
                // The purchase reply names the field credits, where create-order uses
                // availableCredits.
                User.getInstance().setCreditsAvailable(json.optDouble("credits"));

                User.saveToPreferences(this);

                User.getInstance().incrementPurchases();

                AnalyticsHelper.trackPurchase(String.valueOf(orderId),"Krome", invoice.getOrderTotal(),
                        "upgrade", coupon.getCode(), invoice.getProductPrice(),
                        invoice.getDiscountCredits(), invoice.getUsedCredits());

                AnalyticsHelper.trackScreenview("Upgrade Confirmation");
                JSONObject params = Utils.jsonBuilder("transaction", String.valueOf(orderId), "flow", "upgrade");
                MixpanelHelper.trackEvent("Confirmation Screen", params);
                MixpanelHelper.trackPurchase("upgrade", "upgrade", coupon.getCode(),
                        invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal(),
                        invoice.getOrderTotal(), orderId, false);
                MixpanelHelper.trackUpgrade();
                NanigansHelper.trackPurchase(invoice.getOrderTotal(), orderId + "u", invoice.getOrderType(),
                        coupon.getCode(), invoice.getProductPrice(), invoice.getDiscountCredits(), invoice.getDiscountPercentage(),
                        invoice.getUsedCredits());
                FacebookTrackingHelper.trackPurchase(invoice.getOrderTotal(), String.valueOf(orderId), invoice.getOrderType(),
                        coupon.getCode(), invoice.getProductPrice(), invoice.getDiscountCredits(),
                        invoice.getUsedCredits(), invoice.isFreeTrial(), "upgrade");
                AdWordsTrackingHelper.trackPurchase(getApplicationContext());

                // Show confirmation dialog
                AlertFragmentHelper.showAlertDialog(
                        this,
                        String.format(
                                "Thank you for your purchase of order #%s. Your photo is now available to " +
                                        "download, rate and share.", orderId),
                        OrderSummaryActivity.this,
                        UPGRADE_DIALOG);

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (service.equals(GetTokenService.getServiceName())) {
            try {
                JSONObject json = new JSONObject(response);
                // optString returns an empty string when the token is missing, which showBraintree
                // treats the same as no token.
                clientToken = json.optString("token");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (service.contains(GenerateInvoice.getServiceName())) {
            // Get new invoice for free trial or coupon, and refresh the view

            if ( invoice == null) {
                // Fallback for a null invoice: the type is rebuilt from the flow flags before the
                // reply is loaded.
                invoice = new Invoice();
                invoice.setType( (isReedit ? InvoiceType.Reedit : (isUpgrade ? InvoiceType.Upgrade : InvoiceType.Order)) );
            }

            invoice.loadFromJSON(response);

            if ( invoice.getPromoMessage().length() > 0 )
                AlertFragmentHelper.showAlertDialog(
                        this,
                        invoice.getPromoMessage(),
                        "Coupon");

            displayOrderSummary();

        } else if (service.equals(ReferenceUploadService.getServiceName())) {
            // Each successful reference upload moves the index forward and starts the next one, so
            // only one upload is in flight at a time.
            TagsManager.getInstance().moveToNextReferencePhoto();
            uploadNextReferencePhoto();
        }
    }

    private void uploadNextReferencePhoto() {

        uploadingPhoto = false;

        // Runs before each step, so the pending reference photos stored for this orderId are
        // refreshed as the chain advances.
        User.getInstance().savePendingReferencePhotos(this, orderId);

        TagBox tag = TagsManager.getInstance().getNextReferencePhoto();

        // A null tag ends the chain; a re-edit then returns RESULT_REEDIT and every other flow
        // RESULT_OK.
        if (tag == null) {
            // Uploaded all reference photos
            uploadingReferences = false;

            pushOrderSummary(isReedit);
        } else {
            uploadingReferences = true;

            try {
                ContentResolver cr = getContentResolver();
                InputStream stream = cr.openInputStream(tag.getImagePath());
                String filename = Utils.getFilenameFromUri(tag.getImagePath(), cr);

                ReferenceUploadService.executeRequest(this, stream, filename, orderId, tag.getNumber());
            } catch (Exception e) {
                // A reference photo that cannot be opened ends the chain through onServiceFailed,
                // which still moves on to confirmation.
                onServiceFailed(ReferenceUploadService.getServiceName(), new VolleyError(STREAM_ERROR));
            }
        }
    }

    /**
     * The result code tells the caller which flow finished: RESULT_REEDIT for re-edit, RESULT_OK
     * otherwise.
     */
    private void pushOrderSummary(boolean reedit) {

        final Intent intent = new Intent(this, OrderConfirmationActivity.class);

        intent.putExtra("orderId", orderId);

        if (reedit) {
            intent.putExtra("isReedit", isReedit);
            setResult(RESULT_REEDIT);
        } else {
            setResult(RESULT_OK);
        }

        // Tells the confirmation screen whether a first-order promotion was shown here.
        intent.putExtra("IS_FIRSTORDER", didShowPromo);

        startActivity(intent);

        finish();
    }

    private void validatePromo() {
        final Promotion promo = Session.getInstance().getPromotion();

        // Is first order
        if (!isUpgrade && !isReedit && promo != null && !promo.isEmpty() && !Session.getInstance().isOrdersFlag()) {
            // FreeCredits, FixedPrice and FreePaid promotions show the banner without setting a
            // coupon code; the other types set the code first.
            if (promo.getType() == Promotion.PromoType.FreeCredits ||
                    promo.getType() == Promotion.PromoType.FixedPrice ||
                    promo.isFreePaid()) {
                showInitialPromotionBanner();
                didShowPromo = true;

            } else {
                coupon.setCode(promo.getCode());

                // Credits coupon, show the promotion banner
                if ( promo.getCouponType() == Promotion.CouponType.Credits ) {
                    showInitialPromotionBanner();
                    didShowPromo = true;

                } else if (promo.getValue() == 100) {
                    // Show free trial tips dialog
                    showTipsOverlay();
                    Log.d("Promo", "Is Free Trial");

                    showFreeTrialUI(true);
                    didShowPromo = true;
                }
            }
        }
    }

    @Override
    public void onServiceStarted() {
        // The photo flag is cleared once its first request starts, so only that request gets the
        // upload message and tracking.
        if (uploadingPhoto) {
            showProgressDialog("Uploading photo...");
            AnalyticsHelper.trackScreenview("Upload Photo");
            MixpanelHelper.trackEvent("Upload Photo");
            uploadingPhoto = false;
        } else if (uploadingReferences) {
            showProgressDialog(TagsManager.getInstance().getCurrentReferencePhotoMessage());
        } else
            super.onServiceStarted();
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {

        // STREAM_ERROR is the marker set when a local file cannot be opened. In that case the user
        // is told; the main photo failing leaves no order, so only a reference photo failing goes
        // on to the confirmation screen.
        if (STREAM_ERROR.equals(error.getMessage())) {
            // Show error message to the user
            AlertFragmentHelper.showAlertDialog(
                    OrderSummaryActivity.this,
                    "The images cannot be uploaded.",
                    "Error");

            // A main photo that cannot be read only dismisses the progress; any other stream
            // failure continues to confirmation as a new-order result.
            if (UploadService.getServiceName().equals(service)) {
                dismissProgressDialog();
            } else {
                pushOrderSummary(false);
            }
        } else if (ReferenceUploadService.getServiceName().equals(service)) {

            NetworkResponse response = error.networkResponse;
            // Progress is dismissed before the status is checked. A missing response or body
            // leaves nothing more to do.
            dismissProgressDialog();

            if ( response != null && response.data != null ) {

                switch(response.statusCode){
                    // 409 skips that photo and continues with the next one.
                    case 409:
                        // Photo already exists, move to next
                        TagsManager.getInstance().moveToNextReferencePhoto();
                        uploadNextReferencePhoto();
                        break;
                    case 410:
                        // Report error, stop uploading and continue

                        String json = new String(response.data);
                        // The body is reduced to its error field. All three buttons of the alert
                        // delete the pending reference photos and continue to confirmation.
                        json = trimMessage(json, "error");

                        if (json != null) {
                            AlertFragmentHelper.showAlertDialog(
                                    this,
                                    json,
                                    new AlertFragmentHelper.AlertFragmentListener() {
                                        @Override
                                        public void onPositiveClick(int idDialog) {
                                            User.getInstance().deletePendingReferencePhotos(OrderSummaryActivity.this);
                                            pushOrderSummary(false);
                                        }

                                        @Override
                                        public void onNegativeClick(int idDialog) {
                                            User.getInstance().deletePendingReferencePhotos(OrderSummaryActivity.this);
                                            pushOrderSummary(false);
                                        }

                                        @Override
                                        public void onNeutralClick(int idDialog) {
                                            User.getInstance().deletePendingReferencePhotos(OrderSummaryActivity.this);
                                            pushOrderSummary(false);
                                        }
                                    });
                        }
                        break;
                    // Other statuses fall back to the base failure handling.
                    default:
                        super.onServiceFailed(service, error);
                        break;
                }
            }
        } else {
            super.onServiceFailed(service, error);
        }
    }

    @Override
    public void onNeutralClick(int idDialog) {

        // The neutral button on the upgrade dialog always returns RESULT_UPGRADED, whatever the flow.
        if (idDialog == UPGRADE_DIALOG) {
            setResult(RESULT_UPGRADED);
            finish();
        }

        // The re-edit dialog id returns RESULT_REEDIT and closes, as in the other click handlers.
        if (idDialog == REEDIT_DIALOG) {
            setResult(RESULT_REEDIT);
            finish();
        }
        super.onNeutralClick(idDialog);
    }

    //region: Helper

    private void setPaymentButtonText() {
        Button buttonPayment = (Button) findViewById(R.id.btn_complete_order);

        // The free re-edit check comes first, so a free re-edit shows the send text even when the
        // invoice total is not zero.
        if (isReedit && remainingFreeReedits > 0) {
            buttonPayment.setText(R.string.send_to_designer);
        } else if (invoice.getOrderTotal() == 0) {
            buttonPayment.setText(R.string.next);
        } else {
            buttonPayment.setText(R.string.complete_order);
        }
    }

    private void trackPurchaseForReedit() {
        // Only paid re-edits are tracked as purchases. Some trackers get reeditPrice as the price,
        // while others get the invoice product price.
        if (remainingFreeReedits <= 0) {
            AnalyticsHelper.trackPurchase(String.valueOf(orderId), "Krome", invoice.getOrderTotal(),
                    invoice.getOrderType(), coupon.getCode(), reeditPrice, invoice.getDiscountCredits(),
                    invoice.getUsedCredits());

            MixpanelHelper.trackPurchase("reedit",
                    invoice.getOrderType(), coupon.getCode(),
                    invoice.getDiscountCredits(), invoice.getUsedCredits(), invoice.getOrderTotal(),
                    invoice.getProductPrice(), orderId, false);
            MixpanelHelper.trackPaidReedit();

            NanigansHelper.trackPurchase(invoice.getOrderTotal(), String.valueOf(orderId), invoice.getOrderType(),
                    coupon.getCode(), reeditPrice, invoice.getDiscountCredits(), invoice.getDiscountPercentage(),
                    invoice.getUsedCredits());

            FacebookTrackingHelper.trackPurchase(invoice.getOrderTotal(), String.valueOf(orderId), invoice.getOrderType(),
                    coupon.getCode(), invoice.getProductPrice(), invoice.getDiscountCredits(),
                    invoice.getUsedCredits(), invoice.isFreeTrial(), "reedit");
        }
    }
    //endregion
}
