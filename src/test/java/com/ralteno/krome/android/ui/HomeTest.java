/*
 * Exercises MainActivity and the screens it opens, most tests starting from main(), which signs a
 * user in, launches and waits for HomeFragment in the content frame. Photos are small byte files
 * written to the cache directory. The results of started activities are fed back with
 * receiveResult, and server state is read through operator endpoints. Dialogs are found through
 * Robolectric's latest-dialog shadow, so each one is checked before another can replace it. Tests
 * that need the photo picker grant WRITE_EXTERNAL_STORAGE before opening the order tab; otherwise
 * the tab asks for it.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.ui.fragments.FeedbackFragment;
import com.ralteno.krome.android.ui.fragments.HelpFragment;
import com.ralteno.krome.android.ui.fragments.HomeFragment;
import com.ralteno.krome.android.ui.fragments.MyOrdersFragment;
import com.ralteno.krome.android.ui.fragments.NewsfeedFragment;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.ralteno.krome.android.webservices.ReferenceUploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.Channels;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and what it starts: home menu, drawer and tabs, the new-version prompt, a picked
 * or shared-in photo reaching the tag screen, help, feedback and the newsfeed.
 */
public class HomeTest extends ServerTestCase {

    /** Launches the app as a signed-in user and opens the main screen the launcher routes to. */
    private MainActivity main() throws Exception {
        signedInUser("ann@example.com");
        // The activity is built from the intent that launch() routes to, so it starts just as it
        // would from the launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(new Intent())).setup().get();
        waitFor(() -> content(main) instanceof HomeFragment);
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the newest dialog is an AlertDialog that is still showing.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // The same fixed bytes are written on every call, so the tests compare copies of the photo
        // byte for byte and never decode it.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    @Test
    public void homeShowsTheMenuTheCreditsAndSwitchesTabs() throws Exception {
        // Granted before main() so that the menu items and tabs skip the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        LinearLayout menu = (LinearLayout) main.findViewById(R.id.home_menu_layout);
        assertEquals(4, menu.getChildCount());
        assertEquals("Change Background", ((TextView) menu.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("More", ((TextView) menu.getChildAt(3).findViewById(R.id.name)).getText().toString());
        // A single edit is an express order: its photo comes back under the express request code.
        menu.getChildAt(0).performClick();
        // The first menu item starts the picker for a result under SELECT_PICTURE_EXPRESS.
        assertEquals(GalleryHelper.SELECT_PICTURE_EXPRESS, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.tab_more).performClick();
        View drawer = main.findViewById(R.id.root_view);
        // Twenty frames of 50 ms move the clock a full second. computeScroll moves the drawer's
        // scroller as a draw would, so the drawer's contents can be read afterwards.
        for (int frame = 0; frame < 20; frame++) {
            // The drawer slides in as frames are drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // A new user has no credit, shown with two decimals.
        assertEquals("0.00", ((TextView) main.findViewById(R.id.text_credits)).getText().toString());

        main.findViewById(R.id.tab_newsfeed).performClick();
        waitFor(() -> content(main) instanceof NewsfeedFragment);
        main.findViewById(R.id.tab_my_orders).performClick();
        waitFor(() -> content(main) instanceof MyOrdersFragment);
        // Switching tabs also sets the action bar title to match the fragment shown.
        assertEquals(main.getString(R.string.title_my_orders), main.getSupportActionBar().getTitle().toString());
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> content(main) instanceof HomeFragment);
    }

    @Test
    public void anOutdatedAppIsAskedToUpdate() throws Exception {
        // Lowers the version the installed package reports before main() runs its version check,
        // so the update prompt appears.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = "0.9";
        MainActivity main = main();

        AlertDialog prompt = latestAlert();
        assertEquals("A new version of the app is available. Please update.", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.ralteno.krome.android", market.getDataString());
        // The session records that the running app is not the latest version.
        assertFalse(Session.getInstance().isLastVersion());
    }

    @Test
    public void pendingReferencePhotosGoOnPastOneTheServerHas() throws Exception {
        int userId = signedInUser("ann@example.com");
        int[] order = placedOrder(userId, "JPEG".getBytes(StandardCharsets.UTF_8), false);
        complete(order[0], "edited".getBytes(StandardCharsets.UTF_8));
        // Re-edit request for the completed order, expecting two reference photos.
        JSONArray requests = new JSONArray().put(new JSONObject().put("code", "skin").put("comment", "").put("index", 1));
        post("/api/reedit", new JSONObject().put("userId", userId).put("orderId", order[0]).put("folderId", order[1])
                .put("reeditList", requests).put("refPhotoCount", 2));
        ArrayList<TagBox> tags = new ArrayList<>();
        // Tag boxes 1 and 2 both point at the same cached photo.
        for (int number = 1; number <= 2; number++) {
            tags.add(new TagBox(10, 10, 20, 20, number));
            tags.get(number - 1).setImagePath(Uri.fromFile(photo()));
        }
        // The references are saved as pending for the order, which makes MainActivity offer to
        // upload them on launch.
        User.getInstance().savePendingReferencePhotos(RuntimeEnvironment.getApplication(), order[0], tags);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(new Intent())).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AlertFragmentHelper") != null);
        // The prompt is the dialog of a DialogFragment tagged AlertFragmentHelper, not a plain
        // alert.
        AlertDialog prompt = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AlertFragmentHelper")).getDialog();
        assertTrue(message(prompt).startsWith("You have some reference photos pending"));
        // The first photo reached the server, but the app stopped before its reply.
        ReferenceUploadService.executeRequest(main, new FileInputStream(photo()), "beach.jpg", order[0], 1);
        // The direct upload shows a progress dialog; the test waits for it to close before
        // resuming.
        waitFor(() -> !main.isProgressDialogShowing());

        // Confirming the prompt resumes the pending uploads; the wait ends on the success alert.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "References uploaded successfully".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // Two references on the server means the one already uploaded was not added a second time.
        assertEquals(2, operatorOrders().getJSONObject(0).getJSONArray("references").length());
    }

    @Test
    public void aPickedPhotoOpensTheTagScreen() throws Exception {
        MainActivity main = main();
        File photo = photo();
        // Without storage rights the tab asks for them; a request the system interrupts answers with no results.
        main.findViewById(R.id.tab_order).performClick();
        // The first tap without the permission requests it instead of opening the picker.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission screen is taken off the queue so that the next read finds the chooser.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        // Empty permission and result arrays stand for a request the system interrupted; the
        // screen must take these without failing.
        main.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        main.findViewById(R.id.tab_order).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageTagActivity.class.getName(), tag.getComponent().getClassName());
        Uri copy = tag.getParcelableExtra(ImageTagActivity.IMAGE_PATH);
        // The tag screen receives a copy of the photo under IMAGE_PATH, and its bytes match the
        // picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(copy.getPath()).toPath()));
        Activity screen = Robolectric.buildActivity(ImageTagActivity.class, tag).setup().get();
        assertEquals(main.getString(R.string.title_edit_requests), ((ImageTagActivity) screen).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aCameraShotAfterARestartOrAStreamedPickOpensTheTagScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        byte[] jpeg = Files.readAllBytes(photo().toPath());

        // The camera writes the file prepared before launch and returns no Uri; meanwhile the process was killed.
        main.findViewById(R.id.tab_order).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Writes the photo to the path saved under the photoPath preference, where the camera
        // would have put it.
        Files.write(new File(SystemPreferencesHelper.getPreference(main, "photoPath")).toPath(), jpeg);
        Field prepared = GalleryHelper.class.getDeclaredField("selectedUri");
        prepared.setAccessible(true);
        // Clearing the static selectedUri reproduces a restarted process, which keeps preferences
        // but loses static fields.
        prepared.set(null, null);
        // An empty result intent carries no Uri, so the photo must come from the saved path.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(jpeg, taggedPhoto(main));

        // A provider's stream that reports no bytes available before its end.
        Uri picked = Uri.parse("content://com.example.photos/beach");
        // Channels.newInputStream over a non-seekable channel reports zero from available(), which
        // is what gives the stream its behaviour here.
        shadowOf(main.getContentResolver()).registerInputStream(picked,
                Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(jpeg))));
        main.findViewById(R.id.tab_order).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(jpeg, taggedPhoto(main));
    }

    /** The photo that the tag screen just started was given. */
    private static byte[] taggedPhoto(MainActivity main) throws Exception {
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageTagActivity.class.getName(), tag.getComponent().getClassName());
        // The IMAGE_PATH extra is cast to a Uri, and its path is read as a local file.
        return Files.readAllBytes(new File(((Uri) tag.getParcelableExtra(ImageTagActivity.IMAGE_PATH)).getPath()).toPath());
    }

    @Test
    public void aSharedPhotoOpensTheTagScreenOnceTheProductsAreLoaded() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()))
                .setClassName(RuntimeEnvironment.getApplication(), ImageTagActivity.class.getName());
        // With the component removed, resolving the intent shows that the manifest's filter routes
        // an image share to ImageTagActivity.
        assertEquals(ImageTagActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(share).setComponent(null), 0).activityInfo.name);

        // An empty product list stands for a cold start; the tag screen then sends the user to
        // SplashActivity and finishes.
        Session.getInstance().setProductList(new ArrayList<>());
        ImageTagActivity cold = Robolectric.buildActivity(ImageTagActivity.class, new Intent(share)).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cold.isFinishing());

        // main() loads the products through the launch, so the second share is handled directly.
        main();
        ImageTagActivity warm = Robolectric.buildActivity(ImageTagActivity.class, new Intent(share)).setup().get();
        assertFalse(warm.isFinishing());
        assertNull(shadowOf(warm).getNextStartedActivity());
        // The shared photo is being loaded into the tag view, which shows the placeholder meanwhile.
        ImageView image = (ImageView) warm.findViewById(R.id.image_selected);
        // While the photo loads, the image view shows the placeholder drawable.
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void helpOpensOneAnswerAtATimeAndTellsHowItWorks() throws Exception {
        MainActivity main = main();
        HomeFragment home = (HomeFragment) content(main);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent howItWorks = shadowOf(main).getNextStartedActivity();
        assertEquals(HowWorksWelcomeActivity.class.getName(), howItWorks.getComponent().getClassName());

        HowWorksWelcomeActivity tutorial = Robolectric.buildActivity(HowWorksWelcomeActivity.class, howItWorks).setup().get();
        TextView next = (TextView) tutorial.findViewById(R.id.btn_view_faqs);
        // Three taps move through the tutorial's pages; the button then reads Done, and a fourth
        // tap finishes the tutorial.
        for (int page = 0; page < 3; page++) {
            next.performClick();
        }
        assertEquals(tutorial.getString(R.string.done), next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        tutorial.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent help = shadowOf(tutorial).getNextStartedActivity();
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ExpandableListView faqs = (ExpandableListView) helpScreen.findViewById(android.R.id.list);
        // There is one group for each question in faqs_array.
        assertEquals(helpScreen.getResources().getStringArray(R.array.faqs_array).length, faqs.getExpandableListAdapter().getGroupCount());

        faqs.expandGroup(0);
        faqs.expandGroup(2);
        // Expanding group 2 collapsed group 0, so only one answer is open at a time.
        assertFalse(faqs.isGroupExpanded(0));
        assertTrue(faqs.isGroupExpanded(2));
        // Each question's single child is the answer at the same index in faqs_answer.
        assertEquals(helpScreen.getResources().getStringArray(R.array.faqs_answer)[2],
                faqs.getExpandableListAdapter().getChild(2, 0));
    }

    @Test
    public void feedbackSendsTheRatingAndRefusesNoStars() throws Exception {
        MainActivity main = main();
        // The feedback fragment is swapped in directly, not reached through a tab or menu.
        main.replaceNavigationFragment(new FeedbackFragment());
        waitFor(() -> content(main) instanceof FeedbackFragment);
        View view = content(main).getView();

        view.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You can't rate the app with 0 stars", message(latestAlert()));
        latestAlert().dismiss();

        ((RatingBar) view.findViewById(R.id.rating_krome)).setRating(5);
        ((EditText) view.findViewById(R.id.edit_comments)).setText("Lovely edits");
        view.findViewById(R.id.btn_submit).performClick();
        // The comments field is cleared after a successful send, so its empty text marks success.
        waitFor(() -> ((EditText) view.findViewById(R.id.edit_comments)).getText().length() == 0);
        assertEquals(main.getString(R.string.feedback_google_play), message(latestAlert()));

        // The operator endpoint lists the stored ratings; exactly one, with the score, text and
        // app version the app sent.
        JSONArray ratings = new JSONObject(call("GET", "/operator/ratings", null)).getJSONArray("ratings");
        assertEquals(1, ratings.length());
        assertEquals(5, ratings.getJSONObject(0).getInt("score"));
        assertEquals("Lovely edits", ratings.getJSONObject(0).getString("feedback"));
        assertEquals("1.0", ratings.getJSONObject(0).getString("appVersion"));
    }

    @Test
    public void theNewsfeedLoadsTheSessionsPage() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_newsfeed).performClick();
        waitFor(() -> content(main) instanceof NewsfeedFragment);
        WebView web = (WebView) content(main).getView().findViewById(R.id.webview_newsfeed);
        // The newsfeed loads the server's /newsfeed page with JavaScript enabled.
        assertEquals(SERVER + "/newsfeed", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
