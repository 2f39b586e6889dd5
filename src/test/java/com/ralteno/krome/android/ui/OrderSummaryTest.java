/*
 * Exercises the order summary screen against the test server. Each test signs in a new or
 * returning customer, builds the summary from an intent like the one the tag screen sends, then
 * works the coupon, checkout or activity lifecycle. It checks the amounts shown, alerts, started
 * screens, notifications and the operator's order list. summaryIntent fills the shared edit
 * options, tags and session before every open. The Billing paid flag is reset after each test so
 * that a paid run does not carry over into the next.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.dropin.Billing;
import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.ui.widgets.PinableImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order summary and coupon, checkout, cart reminder, confirmation. The summary is opened as the
 * tag screen leaves it: the photo, one tagged request and the server's invoice for it.
 */
public class OrderSummaryTest extends ServerTestCase {

    /**
     * The Robolectric application, used as the context for the cache file, views, intents and the
     * notification service.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private int mUserId;
    /**
     * The photo file's URI, set by summaryIntent. Tests may delete it or attach it as a reference
     * photo after opening.
     */
    private Uri mPhoto;

    @After
    public void unpaid() {
        // Billing.setPaid is static, so it is reset after every test.
        Billing.setPaid(false);
    }

    @Test
    public void firstOrderShowsTheFreeTrialInvoice() throws Exception {
        mUserId = signedInUser("ann@example.com");
        Activity summary = open();

        // A first order is priced 4.99, but the free trial brings the total to 0.00 and the button
        // reads Next instead of asking for payment.
        assertEquals("4.99", text(summary, R.id.text_price));
        assertEquals("0.00", text(summary, R.id.text_total));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.text_free_trial).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.text_discounts).getVisibility());
        assertEquals(summary.getString(R.string.next), text(summary, R.id.btn_complete_order));
        CharSequence requests = ((TextView) summary.findViewById(R.id.text_requests)).getText();
        // The requests are shown styled rather than as raw bold tags, with exactly one StyleSpan
        // for the single request.
        assertFalse(requests.toString().contains("<b>"));
        assertEquals(1, ((Spanned) requests).getSpans(0, requests.length(), StyleSpan.class).length);
    }

    @Test
    public void couponReplacesTheLoyaltyDiscount() throws Exception {
        mUserId = returningCustomer("bob@example.com");
        Activity summary = open();
        // A returning customer gets a 0.75 loyalty discount: 4.99 minus 0.75 gives 4.24.
        assertEquals("0.75", text(summary, R.id.text_discounts));
        assertEquals("4.24", text(summary, R.id.text_total));

        // A blank code is refused at once, without the combine prompt.
        redeem(summary, " ");
        assertEquals("Oops! Looks like that coupon has been inserted blank.", latestMessage());

        redeem(summary, "NOPE");
        clickPositive(); // coupons cannot be combined: replace the loyalty discount
        waitFor(() -> "The coupon code NOPE is not valid".equals(latestMessage()));
        // A refused coupon leaves the loyalty discount in place, so the total is still 4.24.
        assertEquals("4.24", text(summary, R.id.text_total));

        redeem(summary, "SAVE20");
        assertTrue(latestMessage().contains("cannot be combined"));
        clickPositive();
        // SAVE20 takes 20% of 4.99, i.e. 0.998, which rounds to 1.00. The total becomes 3.99 and
        // the loyalty discount is gone.
        waitFor(() -> "3.99".equals(text(summary, R.id.text_total)));
        assertEquals("1.00", text(summary, R.id.text_discounts));
        assertEquals("Coupon SAVE20 applied: 20% off", latestMessage());
    }

    @Test
    public void refusedPaymentCreatesNoOrder() throws Exception {
        mUserId = returningCustomer("bob@example.com");
        Activity summary = open();

        Intent dropIn = checkout(summary);
        // The amount passed to the payment screen is the discounted total.
        assertEquals("4.24", dropIn.getStringExtra(BraintreePaymentActivity.EXTRA_AMOUNT));
        payOrRefuse(summary, dropIn);

        assertEquals(summary.getString(R.string.error_payment), latestMessage());
        // The server still holds a single order, so the refused payment added none.
        assertEquals(1, operatorOrders().length());
        assertNull(shadowOf(summary).peekNextStartedActivity());
    }

    @Test
    public void aPhotoThatCannotBeReadCreatesNoOrder() throws Exception {
        mUserId = signedInUser("ann@example.com");
        Activity summary = open();
        // Deleting the photo after the summary has opened makes the upload fail when the order is
        // completed.
        assertTrue(new File(mPhoto.getPath()).delete());

        summary.findViewById(R.id.btn_complete_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The images cannot be uploaded.", latestMessage());
        assertNull(shadowOf(summary).peekNextStartedActivity());
        // The summary stays open and starts nothing.
        assertFalse(summary.isFinishing());
    }

    @Test
    public void freeOrderIsCreatedWithoutPayment() throws Exception {
        mUserId = signedInUser("ann@example.com");
        Activity summary = open();

        // The total is 0.00, so completing the order skips payment.
        summary.findViewById(R.id.btn_complete_order).performClick();
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);

        assertConfirmed(summary, shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void paidOrderIsCreated() throws Exception {
        mUserId = returningCustomer("bob@example.com");
        Activity summary = open();
        // Gives the request a reference photo, which must then appear under the new order's
        // references.
        TagsManager.getInstance().getTag(0).setImagePath(mPhoto); // a reference photo for the request
        Billing.setPaid(true);

        payOrRefuse(summary, checkout(summary));
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);

        assertEquals(2, operatorOrders().length());
        // The new order is the second entry, after the returning customer's earlier one.
        assertEquals(1, operatorOrders().getJSONObject(1).getJSONArray("references").length());
        assertConfirmed(summary, shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void cartReminderAfterTheDelayUnlessAScreenCameBack() throws Exception {
        mUserId = signedInUser("ann@example.com");
        // The checks below show this delay behaving as two minutes of being paused.
        Session.getInstance().setNotificationDelay(2);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<OrderSummaryActivity> controller =
                Robolectric.buildActivity(OrderSummaryActivity.class, summaryIntent()).setup();

        // Pausing and resuming at once cancels the reminder, so no notification with id 12 appears
        // even three minutes later.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(manager).getNotification(12));

        controller.pause();
        // One minute into a pause is too early; at two minutes the reminder is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(shadowOf(manager).getNotification(12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Notification reminder = shadowOf(manager).getNotification(12);
        assertNotNull(reminder);
        assertEquals("Your order is waiting!", shadowOf(reminder).getContentTitle());
        assertEquals(Session.getInstance().getCartMessage(), shadowOf(reminder).getContentText());

        // A reminder left from a pause the user came back from does not fire early after the next pause.
        controller.resume().pause();
        // Paused 1 minute, resumed for 30 seconds, then paused 1 more minute: 2.5 minutes since
        // the first pause but only 1 since the last, so nothing shows. The earlier reminder is
        // gone as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(shadowOf(manager).getNotification(12));
    }

    // ---- helpers ----

    private Activity open() throws Exception {
        Activity summary = Robolectric.buildActivity(OrderSummaryActivity.class, summaryIntent()).setup().get();
        // Runs queued main-thread work so the summary has filled in its values before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return summary;
    }

    /** The edit options, a tag on the photo and the server's invoice for it, as ImageTagFragment hands them on. */
    private Intent summaryIntent() throws Exception {
        // Loads the server's edit options so that the tag's group 0 and child 0 refer to a real
        // option.
        EditOptionsManager.getInstance().loadFromJson(call("GET", "/api/geteditoptions/rg+lb+ao/split", null));
        TagBox tag = new TagBox(10, 10, 20, 20, 1);
        tag.setGroupIndex(0);
        tag.setChildIndex(0);
        tag.setMessage("Brighter please");
        // The tag goes into the shared TagsManager, from which both the invoice request and the
        // requests text are read.
        TagsManager.getInstance().saveTag(tag);

        // An 80 by 80 grey bitmap is written to the cache as JPEG at quality 90; this file is the
        // photo the summary uploads.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(mApp.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        mPhoto = Uri.fromFile(file);
        // The session's image view is laid out at the bitmap's own 80 by 80 size.
        PinableImageView imageView = new PinableImageView(mApp);
        imageView.setImageBitmap(bitmap);
        imageView.layout(0, 0, 80, 80);
        Session.getInstance().setImageView(imageView);
        Session.getInstance().setThumbnail(bitmap);

        // Asks the server for this user's invoice for the tag's edit options, then loads it as an
        // order invoice.
        JSONObject request = new JSONObject().put("type", 0).put("editOptions", TagsManager.getInstance().getInvoiceJSONArray());
        Invoice invoice = new Invoice();
        invoice.setType(InvoiceType.Order);
        invoice.loadFromJSON(post("/api/invoice/" + mUserId, request));

        return new Intent(mApp, OrderSummaryActivity.class)
                .putExtra(OrderSummaryActivity.PICTURE_PATH, mPhoto)
                .putExtra(OrderSummaryActivity.ORDER_REQUESTS, TagsManager.getInstance().getEditsMessage())
                .putExtra(OrderSummaryActivity.INVOICE, invoice);
    }

    private void assertConfirmed(Activity summary, Intent next) throws Exception {
        // The newest order is the last one in the operator list.
        JSONObject order = operatorOrders().getJSONObject(operatorOrders().length() - 1);
        assertEquals(mUserId, order.getInt("userId"));
        assertEquals(OrderConfirmationActivity.class.getName(), next.getComponent().getClassName());
        // The confirmation screen receives the server's id for the new order.
        assertEquals(order.getInt("id"), next.getIntExtra("orderId", 0));
        assertTrue(summary.isFinishing());

        Activity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, next).setup().get();
        // The confirmation shows that id through the order_your_id format string.
        assertEquals(confirmation.getString(R.string.order_your_id, String.valueOf(order.getInt("id"))),
                text(confirmation, R.id.text_order_id));
    }

    private void redeem(Activity summary, String code) {
        ((EditText) summary.findViewById(R.id.edit_coupon)).setText(code);
        summary.findViewById(R.id.btn_redeem).performClick();
        // Idling delivers the redeem result or its prompt before the caller reads alerts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickPositive() {
        // ShadowAlertDialog tracks only the most recent AlertDialog, so this acts on whichever
        // dialog appeared last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown. String.valueOf turns a null message into the
        // text "null" instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
