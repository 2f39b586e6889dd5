/*
 * Drives the photo-tagging order flow through real screens against the test server. Taps on the
 * photo pin numbered requests, AddTagActivity describes each one, and its result goes back to the
 * tag screen; submit then builds an invoice and opens the order summary. Helpers peek at, then
 * consume, what each screen starts for a result and feed the results back, also into a new
 * instance after a screen is recreated. The shared TagsManager and EditOptionsManager singletons
 * are read to check the pinned requests, the chosen add-on and the loaded catalogue.
 */
package com.ralteno.krome.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.ui.fragments.ImageTagFragmentRes;
import com.ralteno.krome.android.ui.widgets.PinableImageView;
import com.ralteno.krome.android.utils.HomeMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit requests pinned on a photo, reference photos, express orders with an add-on and lookbook
 * designs, each up to the invoice and the order summary.
 */
public class TaggingTest extends ServerTestCase {

    /** Loads the session through the launcher, as the app does before any order. */
    private static void launch() {
        // The splash screen loads the session; once it has started its next screen, both recorded
        // starts are taken off the splash's shadow.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).getNextStartedActivityForResult();
    }

    /** A returning customer (one past order) launches the app, which may write to storage. */
    private static void returningCustomerLaunched() throws Exception {
        returningCustomer("bob@example.com");
        launch();
        // The permission is granted after the launch and before any tag screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Uri photoFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a real 60 by 40 JPEG so the image view gets a bitmap it can decode, and
            // returns a file Uri to it.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static ImageTagActivity tagScreen(Intent intent) {
        ImageTagActivity activity = Robolectric.buildActivity(ImageTagActivity.class, intent).setup().get();
        // The screen is only ready once the edit catalogue has loaded, and the tests that choose
        // options depend on that.
        waitFor(() -> !EditOptionsManager.getInstance().getEditCategories().isEmpty());
        return activity;
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        PinableImageView image = (PinableImageView) activity.findViewById(R.id.image_selected);
        // Only an ACTION_DOWN is sent, straight to the image view with no meta state; the tests
        // treat that single event as one tap at (x, y) in view coordinates.
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Opens the activity the screen started (for a result), with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only peeks, so the record stays for reply or replyAfterRecreation to consume later;
        // throws NullPointerException if nothing was started for a result.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the activity started last from the screen back to it. */
    private static void reply(Activity from, Activity to) {
        // Consumes the next for-result start and passes back the target's own result code and
        // data, as if that activity had returned.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        waitFor(() -> true);
    }

    /** Hands the result of a request made before the screen was recreated (as on rotation) to the new one. */
    private static void replyAfterRecreation(Activity before, Activity after, int resultCode, Intent data) {
        // The request was made by the old instance, so its request code is taken from before while
        // the result goes straight into the new instance's onActivityResult.
        shadowOf(after).callOnActivityResult(shadowOf(before).getNextStartedActivityForResult().requestCode, resultCode, data);
        waitFor(() -> true);
    }

    /** Answers the photo chooser the screen opened with the photo. */
    private static void pick(Activity from, Uri photo) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The pick must go through a chooser intent, and the result carries the photo as its data.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> true);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Picks an option of the request list in AddTagActivity. */
    private static void choose(AddTagActivity addTag, int group, int child) {
        ExpandableListView list = (ExpandableListView) addTag.findViewById(android.R.id.list);
        list.expandGroup(group);
        // The flat position counts the group header and the rows before it, which is why the group
        // is expanded first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        waitFor(() -> true);
    }

    /** Writes the instructions of the request shown and saves it (Next, then Save). */
    private static void describe(AddTagActivity addTag, String text) {
        ((EditText) addTag.findViewById(R.id.text_change)).setText(text);
        // Between the two taps the label must read Save, which shows that Next moved the screen
        // on.
        click(addTag, R.id.btn_right);
        assertEquals(addTag.getString(R.string.save), ((TextView) addTag.findViewById(R.id.btn_right)).getText().toString());
        click(addTag, R.id.btn_right);
        assertTrue(addTag.isFinishing());
    }

    private static String alertMessage(FragmentActivity activity) {
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertFragmentHelper");
        // Null when no fragment carries that tag; otherwise the text of its dialog's message view.
        return alert == null ? null : ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the invoice and returns the order summary the tag screen opened. */
    private static Intent summary(Activity tagScreen) {
        // The wait holds until the next for-result start carries an INVOICE extra, which means the
        // invoice has been made.
        waitFor(() -> shadowOf(tagScreen).peekNextStartedActivityForResult() != null
                && shadowOf(tagScreen).peekNextStartedActivityForResult().intent.hasExtra("INVOICE"));
        Intent intent = shadowOf(tagScreen).getNextStartedActivityForResult().intent;
        assertEquals(OrderSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void requestsArePinnedOnThePhotoAndInvoiced() throws Exception {
        signedInUser("ann@example.com");
        launch();
        Uri photo = photoFile("beach.jpg");
        ImageTagActivity screen = tagScreen(new Intent().putExtra("imagePath", photo));

        // Submit with no request is refused.
        click(screen, R.id.btn_submit);
        // A refused submit shows the no-requests alert and starts nothing.
        assertEquals(screen.getString(R.string.error_no_requests_selected), alertMessage(screen));
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // A tap pins request #1; its option comes from the server's catalogue.
        tap(screen, 100, 150);
        AddTagActivity addTag = next(screen, AddTagActivity.class);
        // The first pin is numbered 1; 0 is only the fallback used when the extra is missing.
        assertEquals(1, addTag.getIntent().getIntExtra(AddTagActivity.DIALOG_NUMBER, 0));
        choose(addTag, 0, 0);
        assertEquals("Change Background", ((TextView) addTag.findViewById(R.id.text)).getText().toString());
        describe(addTag, "A sunset sky");
        reply(screen, addTag);

        click(screen, R.id.btn_submit);
        Intent summary = summary(screen);
        Invoice invoice = (Invoice) summary.getParcelableExtra("INVOICE");
        assertTrue(invoice.getId() > 0);
        // A single request is priced 4.99 for this user.
        assertEquals(4.99, invoice.getProductPrice(), 0.001);
        // Request lines are HTML: the bold number and option name, then a colon and the
        // instructions, then a line break.
        assertEquals("<b>1- Change Background</b>: A sunset sky<br />", summary.getStringExtra("orderReq"));
    }

    @Test
    public void aRecreatedScreenKeepsTheRequestAndTheInvoiceBeingMade() throws Exception {
        // Nobody is signed in, so submit later stops at the sign-in gate.
        launch(); // not signed in
        ActivityController<ImageTagActivity> controller = Robolectric.buildActivity(ImageTagActivity.class,
                new Intent().putExtra("imagePath", photoFile("beach.jpg"))).setup();
        ImageTagActivity first = controller.get();
        tap(first, 100, 150);
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        AddTagActivity addTag = next(first, AddTagActivity.class);
        choose(addTag, 0, 0);
        // The screen is recreated while the request screen is still open, so the result has to
        // reach the new instance.
        ImageTagActivity second = controller.recreate().get();
        describe(addTag, "A sunset sky");
        replyAfterRecreation(first, second, shadowOf(addTag).getResultCode(), shadowOf(addTag).getResultIntent());

        // Submit asks for a sign-in first; the screen is recreated again before it answers.
        click(second, R.id.btn_submit);
        assertEquals(LoginActivity.class.getName(), shadowOf(second).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The screen is recreated a second time before the gate answers; the user is signed in in
        // between, so the RESULT_OK lets submit go on.
        ImageTagActivity third = controller.recreate().get();
        signedInUser("ann@example.com");
        replyAfterRecreation(second, third, Activity.RESULT_OK, new Intent());
        // The request written before both recreations still reaches the order lines.
        assertEquals("<b>1- Change Background</b>: A sunset sky<br />", summary(third).getStringExtra("orderReq"));
    }

    @Test
    public void aRecreatedExpressScreenKeepsItsOneRequest() throws Exception {
        signedInUser("ann@example.com");
        launch();
        ActivityController<ImageTagActivity> controller = Robolectric.buildActivity(ImageTagActivity.class, new Intent()
                .putExtra("imagePath", photoFile("beach.jpg")).putExtra("EXTRA_ORDER_TYPE", "ORDER_TYPE_EXPRESS")).setup();
        // An express screen starts the request screen by itself when it is created.
        Intent addTag = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddTagActivity.class.getName(), addTag.getComponent().getClassName());
        ImageTagActivity screen = controller.recreate().get();
        waitFor(() -> true);
        // After recreation there is still exactly one pinned request and no second request screen,
        // so the restored screen did not pin again.
        assertEquals(1, TagsManager.getInstance().getTagBoxes().size());
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
    }

    /** The fragment that pins requests with colour options, on a plain host: an edit after a recreation. */
    @Test
    public void theColourOptionsScreenKeepsItsSelectedRequest() throws Exception {
        // A saved box exists before the fragment starts, and the edit reply below lands on this
        // first box.
        TagsManager.getInstance().saveTag(new TagBox(0, 0, 100, 100, 1));
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("imagePath", photoFile("beach.jpg"))).setup();
        FragmentActivity first = controller.get();
        // The fragment is added by hand to a plain FragmentActivity and run at once, so no order
        // screen is involved.
        first.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ImageTagFragmentRes()).commit();
        first.getSupportFragmentManager().executePendingTransactions();
        tap(first, 50, 50);
        FragmentActivity second = controller.recreate().get();
        // The old instance's request code goes out with result code 4 and the new text; the box's
        // message changing shows the recreated fragment still knew which box was selected.
        replyAfterRecreation(first, second, 4, new Intent().putExtra("dialogText", "Warmer"));
        assertEquals("Warmer", TagsManager.getInstance().getTagBoxes().get(0).getMessage());
    }

    @Test
    public void anEleventhRequestIsRefused() throws Exception {
        signedInUser("ann@example.com");
        launch();
        ImageTagActivity screen = tagScreen(new Intent().putExtra("imagePath", photoFile("beach.jpg")));
        // With ten taps, the count the assertions expect, x runs 20, 50, 80 up to 290 along y =
        // 300; each start is consumed, so the check after the eleventh tap sees only what that tap
        // started.
        for (int i = 0; i < PinableImageView.MAX_TAGS; i++) {
            tap(screen, 20 + 30 * i, 300);
            shadowOf(screen).getNextStartedActivityForResult();
        }
        assertEquals(10, TagsManager.getInstance().getTagBoxes().size());
        // Numbers count from 1, so the tenth box carries 10.
        assertEquals(10, TagsManager.getInstance().getTagBoxes().get(9).getNumber());

        // An eleventh tap, away from the others, must pin nothing, start nothing and show the
        // limit alert.
        tap(screen, 200, 100);
        waitFor(() -> true);
        assertEquals(10, TagsManager.getInstance().getTagBoxes().size());
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        assertTrue(alertMessage(screen).startsWith("Sorry! The maximum number of requests is 10."));
    }

    @Test
    public void aReferencePhotoIsAttachedToARequest() throws Exception {
        returningCustomerLaunched();
        ImageTagActivity screen = tagScreen(new Intent().putExtra("imagePath", photoFile("beach.jpg")));

        tap(screen, 100, 150);
        AddTagActivity addTag = next(screen, AddTagActivity.class);
        // The request screen titles the request by its number.
        assertEquals("#1", ((TextView) addTag.findViewById(R.id.dialog_title)).getText().toString());
        choose(addTag, 2, 2); // Photo / Match a Reference Photo (type 1)
        // A reference-photo option turns the right button into Add photo, which opens the chooser
        // instead of moving on.
        assertEquals(addTag.getString(R.string.add_photo), ((TextView) addTag.findViewById(R.id.btn_right)).getText().toString());
        click(addTag, R.id.btn_right);
        pick(addTag, photoFile("sample.jpg"));
        assertEquals(View.VISIBLE, addTag.findViewById(R.id.layout_reference).getVisibility());
        describe(addTag, "Same colours as this one");
        reply(screen, addTag);

        // The copy of the reference photo stays with the request, for upload once the order exists.
        Uri reference = TagsManager.getInstance().getTagBoxes().get(0).getImagePath();
        assertNotNull(reference);
        // The box holds a Uri to a copy that has content, and the reference photo count is one.
        assertTrue(new File(reference.getPath()).length() > 0);
        assertEquals(1, TagsManager.getInstance().getReferencePhotoCount());

        click(screen, R.id.btn_submit);
        Invoice invoice = (Invoice) summary(screen).getParcelableExtra("INVOICE");
        // With a reference photo, the same single request is priced 5.99 instead of 4.99.
        assertEquals(5.99, invoice.getProductPrice(), 0.001);
    }

    @Test
    public void anExpressOrderTakesAnAddon() throws Exception {
        returningCustomerLaunched();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);

        // The home menu item opens the photo chooser from the main screen; the picked photo then
        // goes to the tag screen as an express order.
        homeMenuItem(main, "Change Background").performClick();
        pick(main, photoFile("beach.jpg"));
        Intent tagIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("ORDER_TYPE_EXPRESS", tagIntent.getStringExtra("EXTRA_ORDER_TYPE"));
        ImageTagActivity screen = tagScreen(tagIntent);

        // The express request is pinned at once and opens on the chosen item's detail.
        AddTagActivity addTag = next(screen, AddTagActivity.class);
        assertEquals("Change Background", ((TextView) addTag.findViewById(R.id.text)).getText().toString());
        describe(addTag, "A snowy mountain");
        reply(screen, addTag);

        ExpressAddonActivity addons = next(screen, ExpressAddonActivity.class);
        ExpandableListView list = (ExpandableListView) addons.findViewById(R.id.list_addons);
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header, so position 1 is the first add-on
        // in it.
        list.performItemClick(null, 1, 0);
        assertEquals("express", EditOptionsManager.getInstance().getSelectedAddonItem().getId());
        reply(screen, addons);

        AddTagActivity addonTag = next(screen, AddTagActivity.class);
        assertEquals("Express Delivery", ((TextView) addonTag.findViewById(R.id.text)).getText().toString());
        // The add-on needs no instructions, unlike the item before it: emptied text leaves Next on.
        ((EditText) addonTag.findViewById(R.id.text_change)).setText("x");
        ((EditText) addonTag.findViewById(R.id.text_change)).setText("");
        // Typing and then clearing runs the text checks; for the add-on, Next must stay enabled
        // with no text.
        assertTrue(addonTag.findViewById(R.id.btn_right).isEnabled());
        describe(addonTag, "");
        reply(screen, addonTag);

        Intent summary = summary(screen);
        Invoice invoice = (Invoice) summary.getParcelableExtra("INVOICE");
        // With second-tap pricing the add-on is billed as one more request: 4.99 + 1.99.
        assertEquals(6.98, invoice.getProductPrice(), 0.001);
        // The add-on line has no instructions, so no colon follows its name.
        assertEquals("<b>1- Change Background</b>: A snowy mountain<br /><b>2- Express Delivery</b><br />",
                summary.getStringExtra("orderReq"));
    }

    @Test
    public void aLookbookDesignIsOrdered() throws Exception {
        LookbooksActivity lookbooks = lookbooks().get();
        waitFor(() -> !EditOptionsManager.getInstance().getRawEditCategories().isEmpty());

        AdapterView<?> gallery = (AdapterView<?>) lookbooks.findViewById(R.id.list);
        // Two lookbooks are offered, and after a tap the same list id shows the designs of the one
        // tapped.
        assertEquals(2, gallery.getCount());
        gallery.performItemClick(null, 0, 0); // Wedding
        waitFor(() -> true);
        AdapterView<?> designs = (AdapterView<?>) lookbooks.findViewById(R.id.list);
        // Position 1 is read through the adapter's own getView, so the hashtag is checked without
        // any scrolling or layout.
        TextView hashtag = (TextView) designs.getAdapter().getView(1, null, designs).findViewById(R.id.text_hashtag);
        assertEquals("#weddingglow", hashtag.getText().toString());
        designs.performItemClick(null, 1, 0);

        // The tutorial leads to the photo pick, which opens the tag screen for the design.
        InfoDialogActivity tutorial = next(lookbooks, InfoDialogActivity.class);
        assertTrue(tutorial.getIntent().getStringExtra("BODY_HTML").contains("#weddingglow"));
        assertEquals(lookbooks.getString(R.string.pick_photo), ((TextView) tutorial.findViewById(R.id.btn_right)).getText().toString());
        click(tutorial, R.id.btn_right);
        // Once the tutorial's result comes back, the lookbooks screen has opened a chooser, which
        // pick then asserts and answers.
        reply(lookbooks, tutorial);
        pick(lookbooks, photoFile("beach.jpg"));
        Intent tagIntent = shadowOf(lookbooks).getNextStartedActivity();
        assertEquals("ORDER_TYPE_LOOKBOOK", tagIntent.getStringExtra("EXTRA_ORDER_TYPE"));
        ImageTagActivity screen = tagScreen(tagIntent);

        AddTagActivity addTag = next(screen, AddTagActivity.class);
        assertEquals("Wedding Lookbook", ((TextView) addTag.findViewById(R.id.text)).getText().toString());
        assertEquals("#weddingglow", ((TextView) addTag.findViewById(R.id.text_file)).getText().toString());
        describe(addTag, "Like the design");
        reply(screen, addTag);

        // No add-on: straight to the invoice.
        ExpressAddonActivity addons = next(screen, ExpressAddonActivity.class);
        // The left button leaves without an add-on, and the invoice follows directly.
        click(addons, R.id.btn_left);
        reply(screen, addons);

        Invoice invoice = (Invoice) summary(screen).getParcelableExtra("INVOICE");
        // A lookbook design is priced 6.99 here.
        assertEquals(6.99, invoice.getProductPrice(), 0.001);
    }

    @Test
    public void backClosesTheLookbooksAfterARotation() throws Exception {
        // The screen is recreated before back is pressed, and back must still finish it.
        LookbooksActivity lookbooks = lookbooks().recreate().get();

        lookbooks.onBackPressed();
        assertTrue(lookbooks.isFinishing());
    }

    /** The lookbooks screen as a returning customer opens it from the home menu. */
    private static ActivityController<LookbooksActivity> lookbooks() throws Exception {
        returningCustomerLaunched();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        homeMenuItem(main, "Lookbook Designs").performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Returns the controller rather than the activity, so a caller can recreate it.
        return Robolectric.buildActivity(LookbooksActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static View homeMenuItem(MainActivity main, String name) {
        LinearLayout menu = (LinearLayout) main.findViewById(R.id.home_menu_layout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each menu row carries its HomeMenuItem as its view tag, and the first row whose item
            // has the name is returned.
            Object item = menu.getChildAt(i).getTag();
            if (item instanceof HomeMenuItem && name.equals(((HomeMenuItem) item).getName())) {
                return menu.getChildAt(i);
            }
        }
        // A missing item fails the test at once instead of returning null.
        throw new AssertionError("no home menu item " + name);
    }
}
