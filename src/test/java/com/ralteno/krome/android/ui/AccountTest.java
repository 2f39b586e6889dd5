/*
 * Drives each account flow through real activities built with Robolectric, seeding accounts by
 * posting straight to the server and checking outcomes in the screens, in the User singleton and
 * in the server's replies. The small helpers build and set up an activity, find the fragment in
 * its content frame, type into fields and wait for the newest alert that is not a spinner. The
 * welcome helpers push the slideshow past its end and open the sign-in/up form from the intent the
 * welcome screen started. Assertions such as a user id of -1 after a refused attempt assume that
 * no one is signed in when a test starts.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.fragments.ForgotPassEmailFragment;
import com.ralteno.krome.android.ui.fragments.ForgotPassNewPassFragment;
import com.ralteno.krome.android.ui.fragments.ForgotPassNextFragment;
import com.ralteno.krome.android.ui.fragments.SlideshowFragment;
import com.ralteno.krome.android.ui.fragments.SlideshowLoginFragment;
import com.ralteno.krome.android.utils.SlideShow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs through the app's screens against the replacement server: welcome, sign-in, sign-up,
 * returning customer, forgot/reset password.
 */
public class AccountTest extends ServerTestCase {

    /** An account made on the server (as another device would), not signed in here. */
    private static int account(String email, String password, int deviceId) throws Exception {
        // The password goes to the server as Base64 of its UTF-8 bytes, the same encoding the
        // sign-up test uses later when it calls /api/signin itself.
        JSONObject auth = new JSONObject().put("authType", "KR").put("email", email)
                .put("password", Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // Most tests pass -1 so that no device is tied to the account. The returning-customer test
        // passes this device's id so the server can name the account when the device starts up.
        JSONObject body = new JSONObject().put("auth", auth).put("name", "Ann").put("lastName", "Lee").put("deviceId", deviceId);
        // The id comes from the reply's userId field; getInt throws a JSONException if the field
        // is absent, which fails the calling test.
        return new JSONObject(post("/api/signup", body)).getInt("userId");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and visible, so its views
        // exist and respond to clicks as soon as this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Returns null while nothing is in the frame; the instanceof checks in the tests are then
        // false, so waiting on them simply keeps polling.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The view must be an EditText: a null lookup or a different view type throws before any text
     * is set.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest alert shown, other than the progress spinner. */
    private static AlertDialog alert() {
        // ProgressDialog is itself an AlertDialog, so without the second check this could return
        // the spinner shown during a request instead of the answer that follows it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String alertMessage() {
        // Fails with a NullPointerException if the alert has no message, for example an alert that
        // has only a title.
        return shadowOf(alert()).getMessage().toString();
    }

    /**
     * Lets the welcome slideshow run out at its next tick, as it does after its last slide. A slide's fade-out
     * moves on with the main looper's clock, stepped here as a screen's drawing steps it.
     */
    private static void endSlideshow(WelcomeActivityRedux welcome) throws Exception {
        // The helper is used once the slideshow fragment is showing; a different fragment there
        // makes the reflective read in slideshow() throw.
        SlideShow slideshow = slideshow(shown(welcome));
        // Setting the current slide to the slide count puts the show one step past its last slide.
        slideshow.setCurrentSlide(slideshow.getSlides().size());
        waitFor(() -> {
            // The switcher's out-animation is null when the current switch has no fade, so it is
            // stepped only when it exists.
            Animation fade = ((ViewSwitcher) welcome.findViewById(R.id.viewswitcher)).getOutAnimation();
            if (fade != null) {
                // An Animation advances only when getTransformation is called with the current
                // time. Without this step the fade never reaches its end, and its end-handling
                // would never move the screen on.
                fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            // Each poll moves the main looper's clock forward 100 ms, which runs the slideshow's
            // posted ticks that have fallen due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(welcome) instanceof SlideshowLoginFragment;
        });
    }

    private static SlideShow slideshow(Fragment slideshowFragment) throws Exception {
        // Reads the private slideshow field by reflection, so renaming that field in
        // SlideshowFragment makes this throw NoSuchFieldException.
        Field field = SlideshowFragment.class.getDeclaredField("slideshow");
        field.setAccessible(true);
        return (SlideShow) field.get(slideshowFragment);
    }

    /** The sign-in/up form, opened from the welcome's login choices. */
    private static YourInformationActivity form(WelcomeActivityRedux welcome, int button) {
        // The click starts the form for a result. peek rather than get leaves that intent queued,
        // and the sign-in test later takes it with getNextStartedActivity to hand a result back.
        welcome.findViewById(button).performClick();
        Intent intent = shadowOf(welcome).peekNextStartedActivityForResult().intent;
        assertEquals(YourInformationActivity.class.getName(), intent.getComponent().getClassName());
        // The form is built from the very intent the welcome screen sent, so any extras the
        // welcome screen set reach it.
        return start(YourInformationActivity.class, intent);
    }

    private static Intent welcome(String extra) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With null the intent carries no flag; otherwise the named extra is set to true. That is
        // how the tests pick the demo or login-only variant.
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return intent;
    }

    @Test
    public void welcomeSlideshowEndsOnTheLoginChoicesAndReplays() throws Exception {
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(null));
        // Without extras the welcome screen opens on the slideshow itself, not on the login
        // choices.
        assertTrue(shown(welcome) instanceof SlideshowFragment);
        endSlideshow(welcome);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.loginbuttons_area).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.goback_button).getVisibility());

        // Replay swaps the slideshow fragment back into the frame, so the test waits for it rather
        // than checking at once.
        welcome.findViewById(R.id.replay_button).performClick();
        waitFor(() -> shown(welcome) instanceof SlideshowFragment);
    }

    /** The two-page welcome: the slideshow starts once, and a swipe away during a switch leaves it stopped. */
    @Test
    public void welcomePagerSlideshowStartsOnceAndStopsWhenLeft() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, welcome(null));
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the first page of the pager.
        Fragment page = welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.welcomePager + ":0");
        ViewSwitcher switcher = (ViewSwitcher) page.getView().findViewById(R.id.viewswitcher);
        SlideShow slideshow = slideshow(page);
        // The slideshow advances on real time, away from the main looper. The test therefore
        // sleeps real milliseconds and then idles the looper to run anything the slideshow posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The first slide stays up for its time: no switch yet.
        assertEquals(1, slideshow.getCurrentSlide());
        assertNull(switcher.getOutAnimation());

        // Left while the switch to a slide without a fade is under way.
        int plain = 0;
        // Looks for the first slide whose outAnimation is -1, meaning it has no fade. The test
        // relies on one existing; otherwise get() runs past the list and throws.
        while (slideshow.getSlides().get(plain).outAnimation != -1) {
            plain++;
        }
        slideshow.setCurrentSlide(plain);
        // Polls in real time for up to 5 s until the slide moves on from plain; the assertion
        // after it requires a move of exactly one.
        for (long end = System.currentTimeMillis() + 5000; slideshow.getCurrentSlide() == plain && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(plain + 1, slideshow.getCurrentSlide());
        // The short wait keeps the swipe inside the switch that has just begun.
        Thread.sleep(50);
        welcome.showNext();
        shadowOf(Looper.getMainLooper()).idle();

        // Back, then left while a slide fades out.
        welcome.replay();
        // After replay, the test waits until a slide with a fade is being switched out, then
        // swipes away during that fade.
        waitFor(() -> switcher.getOutAnimation() != null);
        Animation fade = switcher.getOutAnimation();
        welcome.showNext();
        waitFor(() -> {
            // The fade is stepped by hand as drawing would step it; the loop ends once it has
            // finished after the page was left.
            fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fade.hasEnded();
        });
    }

    @Test
    public void welcomeDemoOffersGoBackAndLoginOnlySkipsTheSlideshow() throws Exception {
        WelcomeActivityRedux demo = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_DEMO));
        endSlideshow(demo);
        // In demo mode the login buttons stay hidden at the end and the go-back button shows
        // instead.
        assertEquals(View.GONE, demo.findViewById(R.id.loginbuttons_area).getVisibility());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.goback_button).getVisibility());
        demo.findViewById(R.id.goback_button).performClick();
        // Go back finishes the welcome screen; isFinishing turns true as soon as finish() is
        // called.
        assertTrue(demo.isFinishing());

        WelcomeActivityRedux loginOnly = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        // Login-only skips the slideshow, so the login fragment is in the frame straight after
        // setup with no ticks needed.
        assertTrue(shown(loginOnly) instanceof SlideshowLoginFragment);
        assertEquals(View.VISIBLE, loginOnly.findViewById(R.id.loginbuttons_area).getVisibility());
    }

    @Test
    public void emailSignInSignsInAndMovesOnToMain() throws Exception {
        int id = account("ann@example.com", "secret", -1);
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        YourInformationActivity form = form(welcome, R.id.sign_in_krome);
        type(form, R.id.edit_text_email, "ann@example.com");
        type(form, R.id.edit_text_password, "secret");
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after a successful sign-in, so this wait is also the wait for the
        // server round trip.
        waitFor(form::isFinishing);

        assertEquals(id, User.getInstance().getId());
        assertEquals("Ann", User.getInstance().getName());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Takes the form intent queued by form() and returns RESULT_OK for it. The welcome screen
        // reacts by starting MainActivity and finishing.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        account("ann@example.com", "secret", -1);
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        YourInformationActivity form = form(welcome, R.id.sign_in_krome);
        type(form, R.id.edit_text_email, "ann@example.com");
        type(form, R.id.edit_text_password, "wrong");
        form.findViewById(R.id.btn_submit).performClick();
        // A refused sign-in reports the server's message as a toast, not an alert, so the test
        // waits for a toast to appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The email or password is not correct", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, User.getInstance().getId());
        assertFalse(form.isFinishing());
    }

    @Test
    public void signUpAfterAFreshLaunchCreatesTheAccountSignsInAndTracksIt() throws Exception {
        // launch() provides the intent of a fresh launch, and the welcome screen then plays its
        // full slideshow before the login choices appear.
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, launch(new Intent(Intent.ACTION_MAIN)));
        endSlideshow(welcome);
        YourInformationActivity form = form(welcome, R.id.sign_up_krome);
        type(form, R.id.edit_text_first_name, "Bob");
        type(form, R.id.edit_text_last_name, "Ray");
        type(form, R.id.edit_text_email, "bob@example.com");
        type(form, R.id.edit_text_password, "pass1");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(User.getInstance().getId() > 0);
        String password = Base64.encodeToString("pass1".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        JSONObject auth = new JSONObject().put("authType", "KR").put("email", "bob@example.com").put("password", password);
        // Signing in on the server with the typed credentials proves the account was created with
        // that email, password and first name.
        JSONObject reply = new JSONObject(post("/api/signin", new JSONObject().put("auth", auth)));
        assertEquals(User.getInstance().getId(), reply.getInt("userId"));
        assertEquals("Bob", reply.getString("name"));
        // Every listed tag must have logged at least once during the sign-up; the tag is passed as
        // the assertion message, so a failure names the tracker that stayed silent.
        for (String tracker : new String[] {"Tracker", "MixpanelAPI", "NanigansEventManager", "AppEventsLogger", "AdWordsConversion"}) {
            assertFalse(tracker, ShadowLog.getLogsForTag(tracker).isEmpty());
        }
    }

    @Test
    public void signUpRefusesAMissingOrMalformedEmailWithoutCallingTheServer() throws Exception {
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        YourInformationActivity form = form(welcome, R.id.sign_up_krome);
        type(form, R.id.edit_text_first_name, "Bob");
        type(form, R.id.edit_text_last_name, "Ray");
        type(form, R.id.edit_text_password, "pass1");
        // A single space counts as no email: the submit button stays disabled and cannot be
        // clicked.
        type(form, R.id.edit_text_email, " ");
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());

        // An address with no dot after the @ enables the button, but submitting it raises the
        // invalid-email alert.
        type(form, R.id.edit_text_email, "bob@example");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.email_not_valid_message), alertMessage());
        // No progress dialog is showing, so no request was started for the bad address.
        assertFalse(form.isProgressDialogShowing());
        assertEquals(-1, User.getInstance().getId());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersError() throws Exception {
        account("ann@example.com", "secret", -1);
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        YourInformationActivity form = form(welcome, R.id.sign_up_krome);
        type(form, R.id.edit_text_first_name, "Ann");
        type(form, R.id.edit_text_last_name, "Lee");
        type(form, R.id.edit_text_email, "ann@example.com");
        type(form, R.id.edit_text_password, "other");
        // No wait is needed before reading the message, since alertMessage() itself waits for the
        // alert.
        form.findViewById(R.id.btn_submit).performClick();

        // Unlike the sign-in toast, sign-up reports the server's refusal in an alert.
        assertEquals("An account already exists for ann@example.com. Please sign in.", alertMessage());
        assertEquals(-1, User.getInstance().getId());
        assertFalse(form.isFinishing());
    }

    @Test
    public void returningCustomerIsOfferedTheSignInToTheirAccount() throws Exception {
        // The device once signed in as Ann, then signed out: its start-up call names her.
        start(SplashActivity.class, new Intent());
        // The splash screen registers the device with the server; the account can be tied to it
        // only once the device has an id.
        waitFor(() -> Device.getInstance().getId() > 0);
        int id = account("ann@example.com", "secret", Device.getInstance().getId());
        // With the device now known to the server, the launch routes to MainActivity rather than
        // to the welcome screen.
        Intent toMain = launch(new Intent());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, toMain);
        // On start, MainActivity opens the sign-in dialog for the account the server named.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(YourInformationActivityDialog.class.getName(), prompt.getComponent().getClassName());
        YourInformationActivityDialog dialog = start(YourInformationActivityDialog.class, prompt);
        TextView welcomeBack = (TextView) dialog.findViewById(R.id.text_welcome_back);
        assertTrue(welcomeBack.getText().toString().startsWith("Welcome back Ann!"));
        // The email field is already filled with that account's address, so only the password is
        // typed.
        assertEquals("ann@example.com", ((EditText) dialog.findViewById(R.id.edit_text_email)).getText().toString());

        type(dialog, R.id.edit_text_password, "secret");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(dialog::isFinishing);
        assertEquals(id, User.getInstance().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedTemporaryOne() throws Exception {
        account("ann@example.com", "secret", -1);
        WelcomeActivityRedux welcome = start(WelcomeActivityRedux.class, welcome(WelcomeActivityRedux.EXTRA_LOGIN_ONLY));
        YourInformationActivity form = form(welcome, R.id.sign_in_krome);
        form.findViewById(R.id.text_forgot_pass).performClick();
        // The forgot-password screen is built from the intent the form started when its forgot
        // link was clicked.
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, shadowOf(form).getNextStartedActivity());

        // text_pass is the email field of the first step, and btn_view_faqs acts as the next
        // button in each step.
        type(forgot, R.id.text_pass, "ann@example.com");
        forgot.findViewById(R.id.btn_view_faqs).performClick();
        waitFor(() -> shown(forgot) instanceof ForgotPassNextFragment);
        // Reads the server's outbox and pulls the temporary password from the mail; \w+ takes
        // letters, digits and underscores up to the first other character.
        Matcher mail = Pattern.compile("temporary password is (\\w+)").matcher(call("GET", "/operator/outbox", null));
        assertTrue(mail.find());

        // Here the button is found inside the shown fragment's view, so the click reaches the
        // second step's button.
        shown(forgot).getView().findViewById(R.id.btn_view_faqs).performClick();
        waitFor(() -> shown(forgot) instanceof ForgotPassNewPassFragment);
        type(forgot, R.id.text_pass_temp, mail.group(1));
        type(forgot, R.id.text_pass_new, "newpass");
        forgot.findViewById(R.id.btn_view_faqs).performClick();
        AlertDialog changed = alert();
        assertEquals("Password changed", shadowOf(changed).getMessage().toString());
        // Confirming the alert finishes the forgot screen and returns to the sign-in form still
        // open below it.
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(forgot::isFinishing);

        type(form, R.id.edit_text_email, "ann@example.com");
        type(form, R.id.edit_text_password, "newpass");
        // Signing in with the new password on the same form shows that the reset took effect on
        // the server.
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        assertTrue(User.getInstance().getId() > 0);
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersError() throws Exception {
        // Starting the screen with an empty intent opens it on its email step, with no form below
        // it.
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.text_pass, "nobody@example.com");
        forgot.findViewById(R.id.btn_view_faqs).performClick();
        assertEquals("No account uses this email address", alertMessage());
        // After the refusal the screen stays on the email step and does not move on.
        assertTrue(shown(forgot) instanceof ForgotPassEmailFragment);
    }
}
