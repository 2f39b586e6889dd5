/*
 * Each test signs in a new user, has an order placed and completed on the server, and then builds
 * one after-order activity with hand-made extras. Each then checks what that activity shows,
 * starts or saves. completedOrder returns the int pair that the extras use as order id at index 0
 * and photo id at index 1, after the editors' result RESULT has been stored. photoUrl and
 * shareIntent derive the server's edit URLs from that photo id. mApp builds the intents and,
 * through its shadow, shows activities started outside an activity.
 */
package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a customer does with a completed order (rate, share, print, download), each screen started with
 * the extras the before/after screen gives it, against an order the editors completed on the server.
 */
public class AfterOrderTest extends ServerTestCase {

    /**
     * The bytes the editors return for every completed order here; the download test compares the
     * saved file with them byte for byte.
     */
    private static final byte[] RESULT = "edited photo".getBytes(StandardCharsets.UTF_8);

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void rateSendsTheStarsAndRefusesNone() throws Exception {
        // A paid order, so its edit is the full result and not the upgrade case tested further
        // down.
        int[] order = completedOrder(signedInUser("rita@example.com"), true);
        // The rate screen needs only the photo id, under the key "photoID".
        Intent intent = new Intent(mApp, RatePhotoActivity.class).putExtra("photoID", order[1]);
        RatePhotoActivity activity = Robolectric.buildActivity(RatePhotoActivity.class, intent).setup().get();

        // The first tap is made with no stars set; the refusal alert appears and the screen stays
        // open.
        activity.findViewById(R.id.btn_rate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You can't rate an order with 0 stars", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.isFinishing());

        ((RatingBar) activity.findViewById(R.id.rating_krome)).setRating(4);
        ((EditText) activity.findViewById(R.id.edit_comments)).setText("Lovely");
        activity.findViewById(R.id.btn_rate).performClick();
        // A rating above zero is sent, and success is seen as the screen finishing and a thanks
        // toast.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOnTheNewsfeedEarnsTheRewardCredits() throws Exception {
        int[] order = completedOrder(signedInUser("sam@example.com"), true);
        SharePhotoActivity activity = Robolectric.buildActivity(SharePhotoActivity.class, shareIntent(order, false)).setup().get();

        // tab_krome selects sharing to the app's own newsfeed before the message is typed.
        activity.findViewById(R.id.tab_krome).performClick();
        ((EditText) activity.findViewById(R.id.edit_share_message)).setText("My new look");
        activity.findViewById(R.id.btn_share).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for sharing!", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("$1.00 in free credit added."));
        // The balance is a double, so it is compared within 0.001 of the $1.00 reward.
        assertEquals(1.0, User.getInstance().getCreditsAvailable(), 0.001);
        assertTrue(call("GET", "/newsfeed", null).contains("My new look"));
    }

    @Test
    public void aPhotoThatCannotBeDownloadedIsNotShared() throws Exception {
        int[] order = completedOrder(signedInUser("stu@example.com"), true);
        // The share-size URL is pointed at the next photo id, a photo this test never completed,
        // so its download fails.
        Intent intent = shareIntent(order, false).putExtra("fullResUrl", SERVER + "/photo/" + (order[1] + 1) + "/edit/share");
        SharePhotoActivity activity = Robolectric.buildActivity(SharePhotoActivity.class, intent).setup().get();

        activity.findViewById(R.id.tab_more).performClick();
        // The progress dialog closes once the download attempt is over, and only then is the alert
        // checked.
        waitFor(() -> !activity.isProgressDialogShowing());
        assertEquals(activity.getString(R.string.image_not_downloaded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No share chooser or other activity is started when the download fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upgradeFromShareHandsThePhotoToTheSummary() throws Exception {
        // An unpaid order is opened with isUpgrade true, which puts the share screen into its
        // upgrade case.
        int[] order = completedOrder(signedInUser("una@example.com"), false);
        Intent intent = shareIntent(order, true);
        SharePhotoActivity activity = Robolectric.buildActivity(SharePhotoActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_purchase);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary receives the preview URL, parsed as a Uri, under picturePath.
        assertEquals(Uri.parse(intent.getStringExtra("photoUrl")), summary.getParcelableExtra("picturePath"));
    }

    @Test
    public void printOpensThePartnerApp() throws Exception {
        int[] order = completedOrder(signedInUser("pia@example.com"), true);
        // The partner app is registered with the package manager with a launcher filter, so a
        // launch lookup for its package can resolve.
        ComponentName partner = new ComponentName("com.photoaffections.freeprints", "com.photoaffections.freeprints.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        Intent intent = new Intent(mApp, PrintPhotoActivity.class).putExtra("orderId", order[0]).putExtra("photoId", order[1])
                .putExtra("photoUrl", photoUrl(order, "full")).putExtra("folderId", 0).putExtra("isUpgrade", false);
        Activity activity = Robolectric.buildActivity(PrintPhotoActivity.class, intent).setup().get();

        activity.findViewById(R.id.tab_freeprints).performClick();
        // The partner app is started through the application context, so the application's shadow
        // records it, not the activity's.
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertEquals(partner, shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadSavesTheFileUnderItsServerName() throws Exception {
        int[] order = completedOrder(signedInUser("dan@example.com"), true);
        Intent intent = new Intent(mApp, DownloadPhotoActivity.class).putExtra("orderID", order[0]).putExtra("photoID", order[1])
                .putExtra("photoUrl", photoUrl(order, "full"));
        Activity activity = Robolectric.buildActivity(DownloadPhotoActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.text_title_download);
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.download_complete)));
        // The file lands under Pictures/Krome Photos named after the photo id; photo id 7, for
        // example, gives photo_7.jpg.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Krome Photos/photo_" + order[1] + ".jpg");
        assertArrayEquals(RESULT, Files.readAllBytes(saved.toPath()));
    }

    private static String photoUrl(int[] order, String size) {
        // For photo id 5 and size "full" this gives SERVER + "/photo/5/edit/full".
        return SERVER + "/photo/" + order[1] + "/edit/" + size;
    }

    private Intent shareIntent(int[] order, boolean watermark) {
        // The screen shows the preview size, and fullResUrl points at the share size that it
        // downloads before sharing.
        return new Intent(mApp, SharePhotoActivity.class).putExtra("orderId", order[0]).putExtra("photoId", order[1])
                .putExtra("photoUrl", photoUrl(order, "preview")).putExtra("folderId", 0).putExtra("isUpgrade", watermark)
                .putExtra("fullResUrl", photoUrl(order, "share"));
    }

    /** A photo of the user, ordered (see placedOrder) and completed by the editors with RESULT. */
    private static int[] completedOrder(int userId, boolean paid) throws Exception {
        // The uploaded bytes are the placeholder "photo"; only the editors' RESULT is checked by
        // the tests.
        int[] order = placedOrder(userId, "photo".getBytes(StandardCharsets.UTF_8), paid);
        complete(order[0], RESULT);
        return order;
    }
}
