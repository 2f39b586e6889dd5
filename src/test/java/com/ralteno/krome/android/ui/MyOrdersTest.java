/*
 * Drives the app's order screens under Robolectric against a test server. Each test first sets up
 * orders and editor actions on the server, then opens My Orders or an order screen directly and
 * acts on it through views, dialogs and faked activity results. It then checks both the screens
 * and the operator's view of the order. Navigation follows each started activity by waiting for
 * its intent and building the next screen from it, so every step hands its intent to the next.
 * Alerts are read from the dialog fragment tagged AlertFragmentHelper, and images are read only
 * after the main looper has run a little past Picasso's delay.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Order;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's orders as placed on the server, and what follows an order (editor's question,
 * before/after, re-edit, upgrade).
 */
public class MyOrdersTest extends ServerTestCase {

    /** A plain JPEG of the given size. */
    private static byte[] jpeg(int width, int height, Color color) throws Exception {
        // Every pixel gets the same colour, so the image is one solid block. The tests tell images
        // apart by width: 40 for a placed photo and 64 for an editor's result.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so only the dimensions can be relied on afterwards, not exact pixel
        // colours.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The order as the editors' interface lists it. */
    private static JSONObject operatorOrder(int orderId) throws Exception {
        // Searches the whole operator list linearly by id. A missing id fails the test with an
        // AssertionError instead of returning null.
        JSONArray orders = operatorOrders();
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("id") == orderId) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** Launches the app as a "my orders" push does (SRC 2) and waits for the list of count orders. */
    private MainActivity openMyOrders(int count) {
        // setup() takes the activity through create, start and resume, so the order list can start
        // loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(new Intent().putExtra("SRC", 2))).setup().get();
        // The null check comes first because the list view may not exist yet. The count check then
        // waits for the server's orders, e.g. 2 when two orders were placed.
        waitFor(() -> main.findViewById(R.id.order_list) != null
                && ((ListView) main.findViewById(R.id.order_list)).getAdapter().getCount() == count);
        return main;
    }

    /** Taps the order at this position of the list. */
    private static void tap(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.order_list);
        // The adapter builds the row view on the spot, and the position also serves as the item
        // id, so the click reaches the list's item listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the order at this position and waits for the screen it opens. */
    private static Intent open(MainActivity main, int position) {
        tap(main, position);
        // Use only for taps that start a screen; a refused tap leaves nothing to wait for.
        return next(main);
    }

    /** The last alert the activity shows (AlertFragmentHelper). */
    private static AlertDialog alert(FragmentActivity activity) {
        // Drains the main looper first so a dialog fragment committed by the tap is attached
        // before the lookup. Without this, findFragmentByTag may find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertFragmentHelper");
        return (AlertDialog) alert.getDialog();
    }

    private static String message(AlertDialog alert) {
        // The shadow returns a CharSequence; it is turned into a String so assertEquals can
        // compare it with a resource string.
        return shadowOf(alert).getMessage().toString();
    }

    /** Opens the order at this position of My Orders on its before/after screen. */
    private static BeforeAfterActivity openBeforeAfter(MainActivity main, int position) {
        Intent intent = open(main, position);
        // Fails early if the order opened some other screen, such as the editor's question.
        assertEquals(BeforeAfterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BeforeAfterActivity.class, intent).setup().get();
    }

    /** The next screen the activity starts, once it has. */
    private static Intent next(Activity activity) {
        // peek leaves the intent queued; get then removes it, so a later call waits for the screen
        // after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Re-edit from the before/after screen: confirms the re-edit dialog, pins one request on the photo in
     * the re-edit screen and sends it; returns the order summary that follows.
     */
    private static OrderSummaryActivity reeditToSummary(BeforeAfterActivity beforeAfter, String dialogTitle) {
        beforeAfter.findViewById(R.id.tab_reedit).performClick();
        Intent dialog = next(beforeAfter);
        // The dialog carries its title either as text or as a resource id, so whichever is present
        // is compared with the expected title.
        assertEquals(dialogTitle, dialog.hasExtra("dialogTitleText") ? dialog.getStringExtra("dialogTitleText")
                : beforeAfter.getString(dialog.getIntExtra("dialogTitleResId", 0)));
        // Answering with the dialog's right button confirms the re-edit, which starts the tagging
        // screen in re-edit mode.
        shadowOf(beforeAfter).receiveResult(dialog, InfoDialogActivity.RESULT_RIGHT_BTN, new Intent().putExtra("id", 125));
        Intent tagIntent = next(beforeAfter);
        assertTrue(tagIntent.getBooleanExtra("isReEdit", false));
        ImageTagActivity tagging = Robolectric.buildActivity(ImageTagActivity.class, tagIntent).setup().get();
        View photo = tagging.findViewById(R.id.image_selected);
        // A touch down at (50, 50) on the photo pins a new request, which starts the screen for
        // entering its text.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Intent addTag = next(tagging);
        // Fakes that screen's answer: the request text plus group 0 and child 0, the first edit
        // option.
        shadowOf(tagging).receiveResult(addTag, 4, new Intent().putExtra("dialogText", "A little warmer")
                .putExtra("groupId", 0).putExtra("childId", 0));
        tagging.findViewById(R.id.btn_submit).performClick();
        Intent summary = next(tagging);
        // The summary is built from the intent that submit started, so it gets exactly what the
        // tagging screen handed on.
        return Robolectric.buildActivity(OrderSummaryActivity.class, summary).setup().get();
    }

    /** Pays on the summary through the billing screen, which answers paid. */
    private static void pay(OrderSummaryActivity summary) throws Exception {
        // clientToken is private, so reflection reads it. Checkout is clicked only after the token
        // has arrived.
        Field token = OrderSummaryActivity.class.getDeclaredField("clientToken");
        token.setAccessible(true);
        waitFor(() -> {
            try {
                return token.get(summary) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked IllegalAccessException, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        summary.findViewById(R.id.btn_complete_order).performClick();
        Intent billing = next(summary);
        assertEquals(BraintreePaymentActivity.class.getName(), billing.getComponent().getClassName());
        // The billing screen itself never runs. Its successful result, carrying a test nonce, is
        // delivered straight back to the summary.
        shadowOf(summary).receiveResult(billing, Activity.RESULT_OK, new Intent()
                .putExtra(BraintreePaymentActivity.EXTRA_PAYMENT_METHOD_NONCE, new PaymentMethodNonce("test-nonce")));
    }

    private static void answer(Activity screen, String text) {
        Button send = (Button) screen.findViewById(R.id.btn_right);
        // The send button must be disabled while the answer field is still empty.
        assertFalse(send.isEnabled());
        ((EditText) screen.findViewById(R.id.text_answer)).setText(text);
        send.performClick();
        // Polls until the screen finishes after the send.
        waitFor(screen::isFinishing);
    }

    /**
     * The width of the bitmap an image view shows. The clock moves on a little first: Picasso hands its
     * loaded images on after a short delay.
     */
    private static int shownWidth(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable image = ((ImageView) activity.findViewById(id)).getDrawable();
        // A view with no loaded bitmap yet, or with another kind of drawable, counts as width 0,
        // so a waitFor on a width keeps polling.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
    }

    @Test
    public void myOrdersListsTheServersOrdersAndRefusesOneNotReady() throws Exception {
        int userId = signedInUser("ann@example.com");
        // Element [0] of placedOrder's result is the order id.
        int done = placedOrder(userId, jpeg(40, 30, Color.GRAY), false)[0];
        // Only the first order gets a result; the second stays unfinished.
        complete(done, jpeg(64, 48, Color.BLUE));
        int busy = placedOrder(userId, jpeg(40, 30, Color.GRAY), false)[0];

        MainActivity main = openMyOrders(2);
        ListView list = (ListView) main.findViewById(R.id.order_list);
        // The newer order is listed first, so position 0 is the unfinished order and position 1
        // the completed one.
        assertEquals(busy, ((Order) list.getAdapter().getItem(0)).getId());
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_order_id);
        assertEquals("Order " + done, title.getText().toString());

        // Tapping the unfinished order shows the not-ready alert and starts no screen.
        tap(main, 0);
        assertEquals(main.getString(R.string.order_not_ready), message(alert(main)));
        assertNull(shadowOf(main).peekNextStartedActivity());

        Intent next = open(main, 1);
        assertEquals(BeforeAfterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void editorsQuestionIsShownAndAnswered() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        // A question from the editors on this order makes tapping it open the question screen
        // instead of before/after.
        post("/operator/question", new JSONObject().put("orderId", orderId).put("message", "Which eye, left or right?"));

        MainActivity main = openMyOrders(1);
        Intent question = open(main, 0);
        assertEquals(EditorQuestionActivity.class.getName(), question.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(EditorQuestionActivity.class, question).setup().get();
        assertEquals("Which eye, left or right?", ((TextView) screen.findViewById(R.id.text_body)).getText().toString());
        answer(screen, "The left one");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The operator's view of the order now holds the typed answer.
        assertEquals("The left one", operatorOrder(orderId).getString("answer"));

        // The question screen's OK result is fed back to My Orders, which then confirms that the
        // answer was sent.
        shadowOf(main).receiveResult(question, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.answer_sent_message), message(alert(main)));
    }

    @Test
    public void editorsQuestionOpenedByOrderIdReadsTheOrder() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        post("/operator/question", new JSONObject().put("orderId", orderId).put("message", "Keep the hat?"));

        Activity screen = Robolectric.buildActivity(EditorQuestionActivity.class,
                new Intent().putExtra("ORDER_ID", orderId)).setup().get();
        TextView body = (TextView) screen.findViewById(R.id.text_body);
        // Opened with only ORDER_ID, the screen fetches the order itself, so the question text
        // arrives later and has to be waited for.
        waitFor(() -> body.getText().toString().equals("Keep the hat?"));
        answer(screen, "Yes");
        assertEquals("Yes", operatorOrder(orderId).getString("answer"));
    }

    @Test
    public void editorsQuestionOpenedByOrderIdTakesAnAnswerBeforeTheOrderArrives() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        post("/operator/question", new JSONObject().put("orderId", orderId).put("message", "Keep the hat?"));

        // Answered while the order's details are still on their way.
        answer(Robolectric.buildActivity(EditorQuestionActivity.class, new Intent().putExtra("ORDER_ID", orderId)).create().start().get(), "No");
        // The screen was only created and started, never resumed, yet the answer still reaches the
        // server.
        assertEquals("No", operatorOrder(orderId).getString("answer"));
    }

    @Test
    public void orderScreensWithNoOrderClose() {
        // With an empty intent, both screens finish during setup.
        assertTrue(Robolectric.buildActivity(EditorQuestionActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(BeforeAfterActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void beforeAfterShowsTheEditorsResultPhoto() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        complete(orderId, jpeg(64, 48, Color.BLUE));

        BeforeAfterActivity beforeAfter = openBeforeAfter(openMyOrders(1), 0);
        // The widths tell the images apart: 64 is the editor's result and 40 the original photo.
        waitFor(() -> shownWidth(beforeAfter, R.id.image_after) == 64 && shownWidth(beforeAfter, R.id.image_before) == 40);
    }

    @Test
    public void beforeAfterOpenedByOrderIdWaitsForTheOrder() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        complete(orderId, jpeg(64, 48, Color.BLUE));
        // The photo base URL is set on the session here because no list screen runs before this
        // one.
        Session.getInstance().setBaseImageUrl(SERVER + "/photo");

        BeforeAfterActivity beforeAfter = Robolectric.buildActivity(BeforeAfterActivity.class,
                new Intent().putExtra("ORDER_ID", orderId)).setup().get();
        waitFor(() -> shownWidth(beforeAfter, R.id.image_after) == 64);
    }

    @Test
    public void reeditIsFreeThenPaid() throws Exception {
        int userId = signedInUser("ann@example.com");
        // An earlier order is placed first. Only the second one, shown at position 0, is completed
        // and re-edited.
        placedOrder(userId, jpeg(40, 30, Color.GRAY), false);
        int orderId = placedOrder(userId, jpeg(40, 30, Color.GRAY), false)[0];
        complete(orderId, jpeg(64, 48, Color.BLUE));
        MainActivity main = openMyOrders(2);

        BeforeAfterActivity beforeAfter = openBeforeAfter(main, 0);
        // The first re-edit is free, so the dialog shows the last-free-re-edits title.
        OrderSummaryActivity summary = reeditToSummary(beforeAfter, main.getString(R.string.reedit_title_last_free_reedits));
        // With nothing to pay, completing the order goes straight to the confirmation screen.
        summary.findViewById(R.id.btn_complete_order).performClick();
        assertEquals(OrderConfirmationActivity.class.getName(), next(summary).getComponent().getClassName());
        assertEquals(55, shadowOf(summary).getResultCode());
        JSONObject order = operatorOrder(orderId);
        // On the server the order now has status 5, no free re-edits left, and the pinned
        // request's text as its first comment.
        assertEquals(5, order.getInt("status"));
        assertEquals(0, order.getInt("remainingReedit"));
        assertEquals("A little warmer", order.getJSONArray("requests").getJSONObject(0).getString("comment"));

        // A new result completes the order again so that it can be re-edited a second time.
        complete(orderId, jpeg(64, 48, Color.GREEN));
        beforeAfter = openBeforeAfter(main, 0);
        // With no free re-edits left, the title is the paid format string filled in with the
        // selected order's re-edit price.
        summary = reeditToSummary(beforeAfter, String.format(main.getString(R.string.reedit_title_pay_reedit),
                OrdersManager.getInstance().getSelectedOrder().getReeditPrice()));
        pay(summary);
        // After payment the confirmation screen starts; its intent is only consumed here.
        next(summary);
        assertEquals(55, shadowOf(summary).getResultCode());
        assertEquals(5, operatorOrder(orderId).getInt("status"));
    }

    @Test
    public void watermarkedPreviewIsUpgraded() throws Exception {
        int orderId = placedOrder(signedInUser("ann@example.com"), jpeg(40, 30, Color.GRAY), false)[0];
        complete(orderId, jpeg(64, 48, Color.BLUE));

        BeforeAfterActivity beforeAfter = openBeforeAfter(openMyOrders(1), 0);
        // A result that still carries a watermark opens as a preview, with the preview title.
        assertEquals(beforeAfter.getString(R.string.title_preview), beforeAfter.getSupportActionBar().getTitle().toString());
        shadowOf(beforeAfter).clickMenuItem(R.id.action_purchase);
        Intent upgrade = next(beforeAfter);
        assertTrue(upgrade.getBooleanExtra("isUpgrade", false));
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, upgrade).setup().get();
        pay(summary);
        // The alert fragment appears only once the payment has been processed, so both the
        // fragment and its message are polled.
        waitFor(() -> summary.getSupportFragmentManager().findFragmentByTag("AlertFragmentHelper") != null
                && message(alert(summary)).contains("purchase of order #" + orderId));
        // Confirming the success alert finishes the summary with result code 54.
        alert(summary).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(54, shadowOf(summary).getResultCode());
        assertFalse(operatorOrder(orderId).getBoolean("hasWatermark"));

        // Passing that result back to before/after changes its title from preview to before/after.
        shadowOf(beforeAfter).receiveResult(upgrade, 54, null);
        assertEquals(beforeAfter.getString(R.string.title_before_after), beforeAfter.getSupportActionBar().getTitle().toString());
    }
}
