/*
 * Base screen for the app's activities. onCreate styles the window and creates a Facebook callback
 * manager, and the class owns one progress dialog that the network callbacks show and dismiss. As
 * the Volley listener it logs responses and turns HTTP failures into alerts, toasts or a
 * no-internet dialog. Gallery picks that come back through onActivityResult are passed on to
 * ImageTagActivity, and the showDialog helpers launch InfoDialogActivity for a result. It also
 * wraps runtime permission requests, a Facebook photo share and a tutorial image popup, and on
 * destroy it strips drawables and children from the root view.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.webservices.VolleyServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements VolleyServiceListener, AlertFragmentHelper.AlertFragmentListener {

    /**
     * Request codes and result codes shared with subclasses and the screens they start.
     * INFO_DIALOG_RESULT and TUTORIAL_DIALOG_RESULT tag InfoDialogActivity launches, and
     * REQUEST_PERMISSIONS tags runtime permission requests.
     */
    public static final int REEDIT_INTENT = 52;
    public static final int UPGRADE_INTENT = 53;
    public static final int RESULT_UPGRADED = 54;
    public static final int RESULT_REEDIT = 55;
    public static final int INFO_DIALOG_RESULT = 112;
    public static final int TUTORIAL_DIALOG_RESULT = 113;
    public static final int NO_INTERNET_DIALOG = 99;
    public static final int REQUEST_PERMISSIONS = 201;

    /**
     * Request code for the share intent started by shareOnFb.
     */
    protected static final int FB_SHARE = 78;
    /**
     * Bundle key under which onSaveInstanceState stores pendingPublishReauthorization.
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    public static final String FB_ID = "id";
    public static final String FB_FIRST_NAME = "first_name";
    public static final String FB_LAST_NAME = "last_name";
    public static final String FB_EMAIL = "email";

    /**
     * Mutable list that getPermissions returns. It starts with two entries.
     */
    private static final ArrayList<String> PERMISSIONS =
            new ArrayList<>(Arrays.asList("public_profile", "email"));


    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Facebook SDK callback manager. onActivityResult forwards every result to it, so it must
     * exist before any result arrives; onCreate creates it.
     */
    public CallbackManager callbackManager;
    private boolean pendingPublishReauthorization = false;

    private ContentResolver cr;

    /**
     * Picture file set outside this class. On a SELECT_PICTURE result it is deleted if still empty
     * and then always cleared.
     */
    public File filePic;
    /**
     * The single progress dialog, created lazily by showProgressDialog and reused on every later
     * call.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Destroyed flag used by isDestroyed below API 17; onDestroy sets it.
     */
    private boolean mIsDestroyed;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour API exists only from API 21. The draws-system-bar-backgrounds flag
        // must be set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.krometheme_primary_dark));
        }

        // Created here so that onActivityResult can forward results to it.
        callbackManager = CallbackManager.Factory.create();

        cr = getContentResolver();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this screen, not the previous one
                // in the back stack.
                NavUtils.navigateUpFromSameTask(this);
                // This is called when the Home (Up) button is pressed in the action bar.
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_left);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17. Older devices read the flag set in
        // onDestroy instead.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        } else {
            return mIsDestroyed;
        }
    }

    @Override
    public void finish() {
        // Dismissing first stops the shared progress dialog from outliving the finishing activity.
        dismissProgressDialog();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Clears the app-wide displayNotification flag each time any subclass comes to the front.
        MyApplication.displayNotification = false;
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super so that isDestroyed on old devices reports true from here on.
        mIsDestroyed = true;


        // If the layout has no root_view, findViewById returns null and unbindDrawables does
        // nothing.
        unbindDrawables(this.findViewById(R.id.root_view));
        // Asks for garbage collection once the view tree has been released.
        System.gc();
        Runtime.getRuntime().gc();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SELECT_PICTURE: a zero-length file left at filePic is deleted. filePic is cleared whatever
        // the result code, so it never carries over to a later request.
        if (requestCode == GalleryHelper.SELECT_PICTURE) {
            if (filePic != null && filePic.length() == 0) {
                filePic.delete();
                Log.d("FILE", "File deleted");
            }
            filePic = null;
        }

        // The three picture codes all open ImageTagActivity with the picked photo. The express code
        // adds the express order type, the lookbook code the lookbook order type, and SELECT_PICTURE
        // none.
        if (resultCode == RESULT_OK && (requestCode == GalleryHelper.SELECT_PICTURE || requestCode == GalleryHelper.SELECT_PICTURE_EXPRESS || requestCode == GalleryHelper.SELECT_PICTURE_LOOKBOOK)) {
            AnalyticsHelper.trackScreenview("Photo Selection");
            Uri photoUri = GalleryHelper.getPhotoPath(data, this);
            if (photoUri != null) {
                Intent intent = new Intent(this, ImageTagActivity.class);
                intent.putExtra("imagePath", photoUri);
                if (requestCode == GalleryHelper.SELECT_PICTURE) {
                    //do nothing
                } else if (requestCode == GalleryHelper.SELECT_PICTURE_EXPRESS) {
                    intent.putExtra("EXTRA_ORDER_TYPE", "ORDER_TYPE_EXPRESS");
                } else if (requestCode == GalleryHelper.SELECT_PICTURE_LOOKBOOK) {
                    intent.putExtra("EXTRA_ORDER_TYPE", "ORDER_TYPE_LOOKBOOK");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                // Shows the inaccessible-image alert 500 ms later on the main thread's handler
                // rather than inside the result callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertFragmentHelper.showAlertDialog(BaseActivity.this, R.string.image_inaccessible_message, R.string.krome_studio_title);
                    }
                },500);

            }
        }
        // Every result also goes to the Facebook callback manager and then to super, so fragments
        // still receive the results they started.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
    }

    /**
     * Walks the view tree depth-first. For each view it detaches the background drawable's
     * callback and clears the background, then it empties each ViewGroup. AdapterView is skipped
     * because its removeAllViews throws UnsupportedOperationException. Each stage has its own try,
     * so a failure on one view is only printed and the walk goes on.
     */
    protected void unbindDrawables(View view) {
        if (view != null) {
            try {
                Drawable d = view.getBackground();
                if (d != null) {
                    d.setCallback(null);
                    view.setBackgroundResource(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {

                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    if (!(view instanceof AdapterView)) {
                        ((ViewGroup) view).removeAllViews();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    ///******************* Progress Dialog Helper Methods *****************///
    public void showProgressDialog() {
        showProgressDialog(R.string.message_loading);
    }

    public void showProgressDialog(int message) {
        showProgressDialog(getString(message));
    }

    /**
     * Creates an indeterminate dialog that the user cannot cancel on first use. Later calls only
     * replace the message and show it again, so two overlapping requests share one dialog.
     */
    public void showProgressDialog(CharSequence message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @SuppressLint("NewApi")
    public void dismissProgressDialog() {
        // Skipped once the activity is destroyed. The dialog is kept after dismissal so that the
        // next show reuses it.
        if (mProgressDialog != null && !isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }

    /** A Google sign-in that failed: the spinner is taken down and the user is told. Any thread may call it. */
    protected void showGoogleError() {
        // Posted to the UI thread because dialogs may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                AlertFragmentHelper.showAlertDialog(BaseActivity.this, "An error occurred while connecting with Google. Please try again or use another login option.", "Google error");
            }
        });
    }

    @Override
    public void onServiceStarted() {
        // Every Volley request started with this listener shows the shared progress dialog until
        // it succeeds or fails.
        showProgressDialog();
    }

    @Override
    public void onServiceExecuted(String tag, String response) {
        Log.d("Volley", tag + " success: " + response);
        dismissProgressDialog();
    }

    @Override
    public void onServiceFailed(String tag, VolleyError response) {
        Log.d("Volley", tag + " error: " + response.toString());

        NetworkResponse netResponse = response.networkResponse;

        dismissProgressDialog();
        // Maps the HTTP status to feedback. For 400 and 422 the body's "error" value is shown in
        // an alert, and for 401 it is shown in a toast. 404 shows the no-internet dialog with this
        // activity as listener and NO_INTERNET_DIALOG as id, and 500 or 502 show the server-error
        // alert. Any other status shows nothing. With no response or no body at all, the
        // no-internet dialog appears.
        if (netResponse != null && netResponse.data != null) {
            String message;
            switch (netResponse.statusCode) {
                case 400:
                    message = new String(netResponse.data);
                    message = trimMessage(message, "error");
                    if (message != null) {
                        AlertFragmentHelper.showAlertDialog(this, message);
                    }
                    break;
                case 401:
                    message = new String(netResponse.data);
                    message = trimMessage(message, "error");
                    if (message != null) {
                        displayMessage(message);
                    }
                    break;
                case 404:
                    AlertFragmentHelper.showAlertDialog(this, R.string.error_no_internet, this, NO_INTERNET_DIALOG);
                    break;
                case 422:
                    message = new String(netResponse.data);
                    message = trimMessage(message, "error");
                    if (message != null) {
                        AlertFragmentHelper.showAlertDialog(this, message);
                    }
                    break;
                case 500:
                case 502:
                    AlertFragmentHelper.showAlertDialog(this, R.string.server_error);
                    break;
            }
        } else {
            AlertFragmentHelper.showAlertDialog(this, R.string.error_no_internet, this, NO_INTERNET_DIALOG);
        }
    }

    /**
     * Parses json and returns the string under key. For example, a body of {"error":"Bad token"}
     * with key "error" gives "Bad token". Text that is not JSON, or JSON without the key, throws
     * JSONException, which is printed, and null is returned, so callers show nothing.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    public void displayMessage(String toastString) {
        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
    }

    /**
     * The three click callbacks do nothing here. Subclasses override them to react to dialogs
     * shown with this activity as listener, such as NO_INTERNET_DIALOG.
     */
    @Override
    public void onPositiveClick(int idDialog) {
    }

    @Override
    public void onNegativeClick(int idDialog) {
    }

    @Override
    public void onNeutralClick(int idDialog) {
    }

    //Called outside of a Fragment
    public void showDialog(int dialogTitleId, int titleId, int bodyId, int negative, int positive, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("bodyResId", bodyId);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    public void showDialog(Fragment frag, int dialogTitleId, int titleId, int bodyId, int negative, int positive, String targetClass) {
        showDialog(frag, 0, dialogTitleId, titleId, bodyId, negative, positive, targetClass);
    }

    /**
     * Body, titles and both buttons are given as resource ids. The id extra lets the receiver tell
     * apart several dialogs that share INFO_DIALOG_RESULT.
     */
    public void showDialog(Fragment frag, int id, int dialogTitleId, int titleId, int bodyId, int negativeId, int positiveId, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("bodyResId", bodyId);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negativeId);
        intent.putExtra("rightResId", positiveId);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        frag.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    /**
     * Same as the resource-id form, but the body is literal text in bodyText.
     */
    public void showDialog(Fragment frag, int id, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("bodyText", body);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        frag.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    public void showDialog(Activity activity, int id, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("bodyText", body);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    /**
     * Uses the summary v2 layout and passes the body under BODY_HTML instead of bodyText.
     */
    public void showSummaryInfoDialogV2(Activity activity, int id, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("CUSTOM_LAYOUT_ID", R.layout.activity_info_summaryv2_dialog);
        intent.putExtra("BODY_HTML", body);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    /**
     * Passes only a right button and a literal title. The result comes back under
     * TUTORIAL_DIALOG_RESULT instead of INFO_DIALOG_RESULT.
     */
    public void showTutorialDialog(Activity activity, int id, String title, String body, int positive, String targetClass) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("CUSTOM_LAYOUT_ID", R.layout.activity_info_alertv2_dialog);
        intent.putExtra("BODY_HTML", body);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("dialogTitleText", title);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, TUTORIAL_DIALOG_RESULT);
    }

    public void showDialog(Fragment frag, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass) {
        showDialog(frag, 0, dialogTitleId, titleId, body, negative, positive, targetClass);
    }

    public void showDialog(Activity activity, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass) {
        showDialog(activity, 0, dialogTitleId, titleId, body, negative, positive, targetClass);
    }

    public void showDialog(Fragment frag, int id, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass, boolean leftAlign) {
        showDialog(frag, id, dialogTitleId, titleId, body, negative, positive, targetClass, leftAlign, 0);
    }

    /**
     * customLayout 0 means none, so the extra is added only for a real layout id. leftAlign is
     * always passed.
     */
    public void showDialog(Fragment frag, int id, int dialogTitleId, int titleId, String body, int negative, int positive, String targetClass, boolean leftAlign, int customLayout) {

        Intent intent = new Intent(this, InfoDialogActivity.class);

        if (customLayout != 0)
            intent.putExtra("CUSTOM_LAYOUT_ID", customLayout);

        intent.putExtra("bodyText", body);
        intent.putExtra("dialogTitleResId", dialogTitleId);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        intent.putExtra("leftAlign", leftAlign);
        frag.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    /**
     * Differs from the form above in taking the dialog title as text, sent as dialogTitleText, and
     * in having no custom layout.
     */
    public void showDialog(Fragment frag, int id, String dialogTitle, int titleId, String body, int negative, int positive, String targetClass, boolean leftAlign) {

        Intent intent = new Intent(this, InfoDialogActivity.class);
        intent.putExtra("bodyText", body);
        intent.putExtra("dialogTitleText", dialogTitle);
        intent.putExtra("leftResId", negative);
        intent.putExtra("rightResId", positive);
        intent.putExtra("targetClass", targetClass);
        intent.putExtra("titleResId", titleId);
        intent.putExtra("id", id);
        intent.putExtra("leftAlign", leftAlign);
        frag.startActivityForResult(intent, INFO_DIALOG_RESULT);
    }

    /**
     * Builds a JPEG send intent with the image uri, the text and a subject. It pins the intent to
     * the first matching activity whose package starts with the Facebook app's package name. The
     * intent is started with FB_SHARE in either case, and the no-app warning is shown when no
     * match is found or when the Facebook SDK cannot show photo content.
     */
    public void shareOnFb(Uri uri, String id, String shareName) {
        dismissProgressDialog();
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareName);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out my Krome Studio designed photo");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            boolean facebookAppFound = false;
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : matches)
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {

                    shareIntent.setPackage(info.activityInfo.packageName);
                    facebookAppFound = true;
                    break;
                }
            if (!facebookAppFound) {
                noFBAppWarning();
            }
            startActivityForResult(shareIntent, FB_SHARE);

        } else {
            noFBAppWarning();
        }
    }

    private void noFBAppWarning() {
        AlertFragmentHelper.showAlertDialog(this, R.string.no_fb_app_available, R.string.krome_studio_title);
    }

    protected void photoShared() {

    }

    /**
     * Returns the shared static list itself, not a copy. The three defaults are added only when
     * the list is empty.
     */
    public static ArrayList<String> getPermissions(){
        if (PERMISSIONS.isEmpty()){
            PERMISSIONS.add("public_profile");
            PERMISSIONS.add("email");
            PERMISSIONS.add("offline_access");
        }
        return PERMISSIONS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS) {
            // Only the first permission's result decides whether the denial alert appears. An
            // interrupted request delivers no results and shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AlertFragmentHelper.showAlertDialog(this, R.string.no_storage_permission_message, R.string.krome_studio_title);
            }
        }
    }

    /**
     * Decides from the first permission alone. If the system says a rationale should be shown, an
     * alert with the explanation string appears first, and only its positive button sends the
     * request. Otherwise the request goes out at once. Either way the answer arrives in
     * onRequestPermissionsResult under REQUEST_PERMISSIONS. An empty array would throw at
     * permissions[0].
     */
    public void requestPermissions(int explaination, final String[] permissions){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            AlertFragmentHelper.showAlertDialog(this, getString(explaination), new AlertFragmentHelper.AlertFragmentListener() {
                @Override
                public void onPositiveClick(int idDialog) {
                    ActivityCompat.requestPermissions(BaseActivity.this, permissions, REQUEST_PERMISSIONS);
                }

                @Override
                public void onNegativeClick(int idDialog) {

                }

                @Override
                public void onNeutralClick(int idDialog) {

                }
            }, getString(R.string.krome_studio_title));

        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    public void showTutorialPopup(int drawbleId){
        showTutorialPopup(drawbleId, null);
    }

    /**
     * Shows a centred dialog with a transparent background and no title, holding just the given
     * drawable. The user can cancel it with back or an outside tap, and that skips the listener.
     * Tapping the image dismisses it first and then passes the click to onClickListener if one was
     * given.
     */
    public void showTutorialPopup(int drawbleId, View.OnClickListener onClickListener){
        final Dialog overlayInfo = new Dialog(this);
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = overlayInfo.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.x = 0;
        wmlp.y = 0;
        overlayInfo.setCancelable(true);
        overlayInfo.setContentView(R.layout.layout_tips_edit_request);
        ImageView imageView = (ImageView) overlayInfo.findViewById(R.id.image);
        imageView.setImageResource(drawbleId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayInfo.dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
        overlayInfo.show();
    }
}
