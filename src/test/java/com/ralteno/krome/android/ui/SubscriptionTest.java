/*
 * Runs the subscription flow against the test server. The signed-in user opens the plan list from
 * the main screen, picks a plan, redeems a coupon on the summary and pays through the drop-in with
 * Billing marked paid. The user then reaches the confirmation as a subscriber. A second test
 * subscribes through the API first and unsubscribes from the main screen, ending on the home
 * fragment. The first test also checks that tearing down the summary and then pausing an order
 * summary posts no reminder too early.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.dropin.Billing;
import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.fragments.HomeFragment;
import com.ralteno.krome.android.ui.fragments.SubscriptionsListFragment;

import org.json.JSONObject;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plans are listed from the drawer's subscriptions entry, a plan is paid for and subscribed to; a
 * subscriber unsubscribes.
 */
public class SubscriptionTest extends ServerTestCase {

    /**
     * Resets the paid flag after each test so that a paid run cannot carry over into the next one.
     */
    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    @Test
    public void subscribeToAPlan() throws Exception {
        signedInUser("ann@example.com");
        // The session is loaded straight from the setup endpoint, without going through the
        // launcher.
        Session.getInstance().loadFromJson(new JSONObject(post("/api/setup", new JSONObject())));
        Session.getInstance().setOrdersFlag(RuntimeEnvironment.getApplication(), true); // past the first-order offer
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSubscriptionsFragment();
        // plans returns null until the list fragment is in place, so the condition can be polled
        // from the start; two children are expected, one for each plan.
        waitFor(() -> plans(main) != null && plans(main).getChildCount() == 2);

        // Child 1 is the second plan button, which must be Gold.
        Button gold = (Button) plans(main).getChildAt(1);
        assertTrue(gold.getText().toString().startsWith("Gold - 39.99"));
        gold.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("gold", next.getStringExtra(SubscriptionSummaryActivity.PLAN_KEY));

        ActivityController<SubscriptionSummaryActivity> controller = Robolectric.buildActivity(SubscriptionSummaryActivity.class, next).setup();
        Activity summary = controller.get();
        waitFor(() -> "39.99".equals(((TextView) summary.findViewById(R.id.text_total)).getText().toString()));
        ((EditText) summary.findViewById(R.id.edit_coupon)).setText("SAVE20");
        // The coupon takes 20 percent: 39.99 × 0.20 = 7.998, shown as -8.00, and 39.99 − 8.00 =
        // 31.99.
        summary.findViewById(R.id.btn_redeem).performClick();
        waitFor(() -> "31.99".equals(((TextView) summary.findViewById(R.id.text_total)).getText().toString()));
        assertEquals("-8.00", ((TextView) summary.findViewById(R.id.text_discounts)).getText().toString());
        Billing.setPaid(true);
        Intent dropIn = checkout(summary);
        // The drop-in receives the discounted total, not the plan's list price.
        assertEquals("31.99", dropIn.getStringExtra(BraintreePaymentActivity.EXTRA_AMOUNT));
        payOrRefuse(summary, dropIn);

        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(summary).getNextStartedActivity();
        assertEquals(SubscriptionConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertTrue(User.getInstance().isSubscribed());
        assertEquals("Gold", User.getInstance().getSubscription().getName());

        // The summary finishes as the confirmation comes up. Three minutes later the user leaves an order summary:
        // no reminder comes before that screen's own five minutes.
        Session.getInstance().setNotificationDelay(5);
        // The lifecycle calls follow the handover: the summary pauses, the confirmation comes up,
        // then the summary stops and is destroyed.
        controller.pause();
        Robolectric.buildActivity(SubscriptionConfirmationActivity.class, confirmation).setup();
        controller.stop().destroy();
        // Six minutes pass after the summary paused and three after the order summary paused. With
        // a five-minute delay, no notification 12 means nothing fired from the summary and the
        // order summary's own timer has not yet run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Invoice invoice = new Invoice();
        invoice.setType(InvoiceType.Order);
        // An empty invoice of the order type and empty request text are enough to bring up the
        // order summary.
        Robolectric.buildActivity(OrderSummaryActivity.class, new Intent().putExtra(OrderSummaryActivity.INVOICE, invoice)
                .putExtra(OrderSummaryActivity.ORDER_REQUESTS, "")).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        NotificationManager manager = (NotificationManager) summary.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(12));
    }

    @Test
    public void unsubscribe() throws Exception {
        int userId = signedInUser("ann@example.com");
        // Subscribes to silver straight through the API, using the id signedInUser returned.
        JSONObject subscribe = new JSONObject().put("uid", userId).put("pid", "silver").put("non", "nonce");
        User.getInstance().getSubscription().loadFromJSON(
                post("/api/subscribe", subscribe));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSubscriptionsFragment();
        // Idles so the fragment can show the user's current plan.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silver", ((TextView) main.findViewById(R.id.text_subscription_plan)).getText().toString());

        main.findViewById(R.id.btn_unsubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the positive button of the confirmation alert carries out the unsubscribe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(User.getInstance().isSubscribed());
        assertTrue(content(main) instanceof HomeFragment);
    }

    /**
     * Returns the list fragment's root view, or null while another fragment fills the content
     * frame.
     */
    private static ViewGroup plans(MainActivity main) {
        Fragment fragment = content(main);
        return fragment instanceof SubscriptionsListFragment ? (ViewGroup) fragment.getView() : null;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
