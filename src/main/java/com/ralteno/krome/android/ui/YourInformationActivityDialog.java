/*
 * An activity shown as a dialog that signs a user up or in through Facebook, Google+ or an email
 * and password form. Each path fills the shared User singleton, records the method in loginType
 * and calls SignUpService or SignInService. Results come back through onServiceExecuted or
 * onServiceFailed, which parse the response, fire tracking and finish with RESULT_OK on success. A
 * social sign-up rejected with status 422 is replayed as a sign-in with the same token. For
 * Google, the button connects the client, and onConnectionFailed, resolveSignInError and
 * onActivityResult loop until onConnected gets a token.
 */
package com.ralteno.krome.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AdWordsTrackingHelper;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.FacebookTrackingHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.SignInService;
import com.ralteno.krome.android.webservices.SignInService.AuthType;
import com.ralteno.krome.android.webservices.SignUpService;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two Google client listener interfaces so that the client built in onCreate
 * reports to onConnected, onConnectionSuspended and onConnectionFailed here; callbackManager,
 * showProgressDialog, requestPermissions and REQUEST_PERMISSIONS are inherited from BaseActivity.
 */
public class YourInformationActivityDialog extends BaseActivity implements ConnectionCallbacks, OnConnectionFailedListener {

    /**
     * Keys for intent extras read in onCreate: EMAIL pre-fills the email field, SHOW_RETURNING
     * opens straight on the sign-in form with a welcome line, and SHOW_CLICK decides whether the
     * mode-switch link and hint are shown.
     */
    public static final String SHOW_RETURNING = "show_returning";
    public static final String SHOW_CLICK = "show_click";
    public static final String IS_SIGIN = "is_signin";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String PASSWORD = "password";
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult, so a Google
     * resolution result can be told apart from other activity results.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Set just before each service call and read when the response arrives, both to pick tracking
     * labels and to decide whether a failed sign-up with 422 is retried as a sign-in.
     */
    protected AuthType loginType;

    /**
     * True shows the sign-in form (email and password only); false shows the sign-up form, which
     * also needs first and last name.
     */
    private boolean isSignIn = false;
    private boolean showClick = true;
    /**
     * Guards the submit button against repeated requests; it is set on submit and cleared only on
     * an invalid email, a JSON parse error, or in clearUserInstance after a service failure.
     */
    private boolean working;
    /**
     * Social id and token are kept so that onServiceFailed can replay a rejected social sign-up as
     * a sign-in with the same credentials.
     */
    private String socialUserId;
    private String socialAccessToken;
    private String email;

    private EditText editFirstName;
    private EditText editLastName;
    private EditText editEmail;
    private EditText editPass;

    private TextView textHintSignIn;
    private TextView textClickHere;
    private TextView textNewAccount;
    private TextView textForgotPass;

    private Button buttonSubmit;
    private Button buttonBack;
    private boolean isReturning;

    private LoginButton fbLoginButton;

    private GoogleApiClient mGoogleApiClient;

    /**
     * mIntentInProgress is true while a Google resolution screen is open, so onConnectionFailed
     * ignores failures meanwhile; mSignInClicked marks that the user asked to sign in, so a
     * failure is resolved instead of just closing the progress dialog.
     */
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    /**
     * Last failure stored by onConnectionFailed and read by resolveSignInError to start its
     * resolution.
     */
    private ConnectionResult mConnectionResult;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_your_information_dialog);

        // setFinishOnTouchOutside exists only from Honeycomb on, hence the version check and the
        // NewApi suppression; false keeps the dialog open when the user taps outside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }

        // Get Google client instance
        mGoogleApiClient = new Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        fbLoginButton = (LoginButton) findViewById(R.id.authButton);
        // getPermissions is inherited and sets which Facebook read permissions the login asks for.
        fbLoginButton.setReadPermissions(getPermissions());
        fbLoginButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the click is performed and the intention is tracked; returning
                // false leaves the event to the button's own touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performClick();

                    AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Facebook");
                    JSONObject params = Utils.jsonBuilder("target", "Facebook");
                    MixpanelHelper.trackEvent("Sign In(Up) Intention", params);
                }
                return false;
            }
        });
        // Results of the Facebook login reach this callback through the inherited callbackManager.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                try {
                    // Requests the user's own Graph profile; when it completes without error, the
                    // callback fills the User singleton and starts a Facebook sign-up, and on an
                    // error response nothing further happens.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject userFb, GraphResponse response) {
                                    if (response.getError() == null) {
                                        User user = User.getInstance();
                                        try {
                                            // getString throws when a field is missing, for
                                            // example no email; the exception is only printed,
                                            // fields read before it stay set, and the sign-up
                                            // below still runs.
                                            socialUserId = userFb.getString("id");
                                            user.setEmail(userFb.getString("email"));
                                            user.setName(userFb.getString("first_name"));
                                            user.setLastName(userFb.getString("last_name"));
                                            User.saveToPreferences(YourInformationActivityDialog.this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Token is taken from the login result so that
                                        // onServiceFailed can reuse it for a sign-in retry.
                                        if (loginResult.getAccessToken() != null) {
                                            socialAccessToken = loginResult.getAccessToken().getToken();
                                        }

                                        showProgressDialog();
                                        loginType = AuthType.Facebook;
                                        SignUpService.executeRequest(YourInformationActivityDialog.this, AuthType.Facebook, socialAccessToken,
                                                socialUserId);
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Produces the fields value "id, email, first_name, last_name" for the Graph
                    // request.
                    parameters.putString("fields", String.format(Locale.getDefault(), "%s, %s, %s, %s", "id", "email",
                            "first_name", "last_name"));
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Exception e) {
                    dismissProgressDialog();
                    LoginManager.getInstance().logOut();
                    AlertFragmentHelper
                            .showAlertDialog(
                                    YourInformationActivityDialog.this,
                                    "Your Facebook account is not providing an e-mail we can use to send you order updates. Please use another method to Sign In or Sign Up.",
                                    "Login Error");
                }
            }

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onError(FacebookException exception) {
                dismissProgressDialog();
                AlertFragmentHelper
                        .showAlertDialog(
                                YourInformationActivityDialog.this,
                                "An error occurred while connecting with Facebook. Please check if you have the app installed and try again or use another login option.",
                                "Facebook error");
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without GET_ACCOUNTS the click only asks for it and returns;
                // onRequestPermissionsResult does not resume the sign-in, so the user must tap
                // again after granting.
                if (ActivityCompat.checkSelfPermission(YourInformationActivityDialog.this,
                        Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.GET_ACCOUNTS};
                    requestPermissions(R.string.permissions_request_google_accounts, perms);
                    return;
                }

                // Connects only when the client is idle, so repeated taps start no second attempt;
                // mSignInClicked makes a following connection failure go to resolveSignInError.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Google");
                    JSONObject params = Utils.jsonBuilder("target", "Google");
                    MixpanelHelper.trackEvent("Sign In(Up) Intention", params);

                    showProgressDialog();
                    mSignInClicked = true;
                    mGoogleApiClient.connect();
                }
            }
        });

        isSignIn = getIntent().getBooleanExtra(IS_SIGIN, false);
        // Overwrites the value just read, so the dialog begins in sign-up mode and only the
        // returning path below switches to sign-in.
        isSignIn = false;
        showClick = getIntent().getBooleanExtra(SHOW_CLICK, true);
        email = getIntent().getStringExtra(EMAIL);
        isReturning = getIntent().getBooleanExtra(SHOW_RETURNING, false);

        editFirstName = (EditText) findViewById(R.id.edit_text_first_name);
        editLastName = (EditText) findViewById(R.id.edit_text_last_name);
        editEmail = (EditText) findViewById(R.id.edit_text_email);
        editPass = (EditText) findViewById(R.id.edit_text_password);

        textHintSignIn = (TextView) findViewById(R.id.text_login_hint);
        textClickHere = (TextView) findViewById(R.id.text_click_here);
        textNewAccount = (TextView) findViewById(R.id.text_create_new_account);
        textForgotPass = (TextView) findViewById(R.id.text_forgot_pass);

        buttonSubmit = (Button) findViewById(R.id.btn_submit);
        buttonBack = (Button) findViewById(R.id.btn_back);

        // Submit stays hidden until toggleFormLogin shows the form layout.
        buttonSubmit.setVisibility(View.GONE);

        working = false;

        // Applies the starting mode to field visibility before any branch below changes it.
        toggleSigIn();

        // Returning users flip to sign-in, see the form at once instead of the social buttons, and
        // get the welcome line in place of the mode-switch link.
        if (isReturning) {
            isSignIn = !isSignIn;
            toggleSigIn();
            toggleFormLogin();
            toggleReturningUser();
        }

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = false;

                if (editEmail.getText().toString().trim().length() > 0
                        && editFirstName.getText().toString().trim().length() > 0
                        && editLastName.getText().toString().trim().length() > 0 && editPass.length() > 0 && !isSignIn)
                    isValid = true;

                else if (editEmail.getText().toString().trim().length() > 0 && editPass.length() > 0 && isSignIn)
                    isValid = true;

                buttonSubmit.setEnabled(isValid);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing

            }
        };

        editEmail.addTextChangedListener(watcher);
        // Set after the email watcher is attached so the validation runs for a pre-filled address;
        // a null extra leaves the field empty.
        editEmail.setText(email);
        editFirstName.addTextChangedListener(watcher);
        editLastName.addTextChangedListener(watcher);
        editPass.addTextChangedListener(watcher);

        CheckBox checkPass = (CheckBox) findViewById(R.id.check_hide_pass);
        checkPass.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password, checked shows it; the selection is then placed at
                // the end so the cursor stays after the typed text once the input type changes.
                if (!isChecked) {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                editPass.setSelection(editPass.getText().length());
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while a request started here is still outstanding.
                if (!working) {
                    working = true;
                    JSONObject params;
                    if (!isSignIn) {
                        AnalyticsHelper.trackScreenview("Sign Up Intention- Krome");
                        params = Utils.jsonBuilder("target", "Krome", "action", "signup");
                        MixpanelHelper.trackEvent("Sign In(Up) Intention", params);

                        String email = editEmail.getText().toString();
                        // Sign-up checks the email format, stores all four fields in the User
                        // singleton and saves them before calling the service with empty token and
                        // id, which marks the form path; a bad format alerts and frees submit
                        // again.
                        if (email.length() > 0 && Utils.hasValidEmailFormat(email)) {
                            User user = User.getInstance();
                            user.setEmail(editEmail.getText().toString());
                            user.setName(editFirstName.getText().toString());
                            user.setLastName(editLastName.getText().toString());
                            user.setPassword(editPass.getText().toString());
                            User.saveToPreferences(YourInformationActivityDialog.this);

                            loginType = AuthType.SytemForm;
                            SignUpService.executeRequest(YourInformationActivityDialog.this, AuthType.SytemForm, "", "");
                        } else {
                            AlertFragmentHelper.showAlertDialog(YourInformationActivityDialog.this, R.string.email_not_valid_message);
                            working = false;
                        }
                    } else {
                        // Sign-in does no format check and stores only email and password in the
                        // singleton, without saving to preferences.
                        AnalyticsHelper.trackScreenview("Sign In Intention- Krome");
                        params = Utils.jsonBuilder("target", "Krome", "action", "signin");
                        MixpanelHelper.trackEvent("Sign In(Up) Intention", params);

                        User user = User.getInstance();
                        user.setEmail(editEmail.getText().toString());
                        user.setPassword(editPass.getText().toString());

                        loginType = AuthType.SytemForm;
                        SignInService.executeRequest(YourInformationActivityDialog.this, AuthType.SytemForm, "", "");
                    }
                }
            }
        });

        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textClickHere.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the form and flips the mode, so from the social screen this usually
                // opens sign-in.
                toggleFormLogin();
                isSignIn = !isSignIn;
                toggleSigIn();
            }
        });

        textNewAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the sign-up form, whatever mode was active.
                isSignIn = false;
                toggleSigIn();
                toggleFormLogin();
            }
        });

        textForgotPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YourInformationActivityDialog.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Only an explicit denial with a non-empty result shows an alert; a grant does nothing, and a
     * cancelled request gives an empty result and is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result means the request was cancelled
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertFragmentHelper.showAlertDialog(YourInformationActivityDialog.this,
                    R.string.no_accounts_permission_message, R.string.krome_studio_title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Disconnects when the activity is no longer visible; onStart does not reconnect, so a
     * connection starts again only from the Google button or onActivityResult.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Name fields appear only in sign-up and the forgot-password link only in sign-in, and the
     * hint text swaps; the link and hint visibility follow showClick alone, regardless of mode.
     */
    private void toggleSigIn() {
        int visibility = !isSignIn ? View.VISIBLE : View.GONE;

        textHintSignIn.setText(!isSignIn ? R.string.already_have_an_account : R.string.new_to_krome);

        editFirstName.setVisibility(visibility);
        editLastName.setVisibility(visibility);

        textForgotPass.setVisibility(isSignIn ? View.VISIBLE : View.GONE);

        visibility = !showClick ? View.GONE : View.VISIBLE;
        textClickHere.setVisibility(visibility);

        textHintSignIn.setVisibility(visibility);
    }

    /**
     * Switches from the social buttons to the form, hides back, shows submit and asks for the
     * keyboard to stay visible; nothing in this class switches back.
     */
    private void toggleFormLogin() {
        buttonBack.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_social).setVisibility(View.GONE);
        findViewById(R.id.layout_form).setVisibility(View.VISIBLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void toggleReturningUser() {
        findViewById(R.id.layout_click_here).setVisibility(View.GONE);
        TextView textWelcome = (TextView) findViewById(R.id.text_welcome_back);
        // Builds the greeting from the existing customer name held in the Session singleton.
        textWelcome.setText("Welcome back " + Session.getInstance().getExistingCustomerName() + "!" + "\n Please sign in to your account below.");
        textWelcome.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Enlarges the Facebook icon by 1.45 and truncates to whole pixels; for example a 24 px
        // icon becomes 34 px (24 × 1.45 = 34.8), then paddings come from dimension resources with
        // zero on the right.
        final float FB_ICON_SCALE = 1.45f;
        Drawable d = getResources().getDrawable(R.drawable.com_facebook_button_icon);

        d.setBounds(
                0,
                0,
                (int) (d.getIntrinsicWidth() * FB_ICON_SCALE),
                (int) (d.getIntrinsicHeight() * FB_ICON_SCALE)
        );
        fbLoginButton.setCompoundDrawables(d, null, null, null);
        fbLoginButton.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(
                        R.dimen.fb_margin_override_textpadding)
        );
        fbLoginButton.setPadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom)
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A failed or cancelled resolution clears mSignInClicked, so the reconnect that follows
        // only closes the progress dialog if it fails again instead of reopening the resolution;
        // in both cases the client reconnects unless already connecting.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        // Every result, including RC_SIGN_IN, is also handed to the superclass.
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onServiceExecuted(String service, String response) {
        // Dispatches by service name; a parsed success tracks the event, reports the user to
        // tracking helpers and finishes with RESULT_OK, while a JSON error clears the user, alerts
        // and frees submit so the form can be retried.
        try {
            if (service.equals(SignInService.getServiceName())) {
                parseSignIn(response);

                // loginType must be set before any request is sent, since its name labels the
                // tracking event here.
                JSONObject params = Utils.jsonBuilder("target", loginType.name, "action",
                        "signin");
                MixpanelHelper.trackEvent("Sign In(Up)", params);

                if (loginType == AuthType.Google)
                    AnalyticsHelper.trackScreenview("Sign In - Google");
                else if (loginType == AuthType.Facebook)
                    AnalyticsHelper.trackScreenview("Sign In - Facebook");
                else
                    AnalyticsHelper.trackScreenview("Sign In - Krome");

                NanigansHelper.loginUser(loginType);
                FacebookTrackingHelper.loginUser(loginType);
                MixpanelHelper.registerUser();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (service.equals(SignUpService.getServiceName())) {
                parseSignUp(response);

                JSONObject params = Utils.jsonBuilder("target", loginType.name, "action",
                        "signup");
                MixpanelHelper.trackEvent("Sign In(Up)", params);

                if (loginType == AuthType.Google)
                    AnalyticsHelper.trackScreenview("Sign Up - Google");
                else if (loginType == AuthType.Facebook)
                    AnalyticsHelper.trackScreenview("Sign Up - Facebook");
                else
                    AnalyticsHelper.trackScreenview("Sign Up - Krome");

                // Sign-up reports to the same helpers as sign-in plus AdWords, and registers
                // rather than logs in the user.
                NanigansHelper.registerUser(loginType);
                FacebookTrackingHelper.registerUser(loginType);
                AdWordsTrackingHelper.registerUser(getApplicationContext());
                MixpanelHelper.registerUser();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            User.clearInstance();
            AlertFragmentHelper.showAlertDialog(this, R.string.error_setup);
            working = false;
        }

        // Called for every service, after success or failure of the parse.
        super.onServiceExecuted(service, response);
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {
        // A social sign-up rejected with 422 is replayed as a sign-in with the stored token and
        // id; a form sign-up with 422 gets no retry.
        if (service != null && service.equals(SignUpService.getServiceName()) && error != null && error.networkResponse != null
                && error.networkResponse.statusCode == 422
                && (loginType == AuthType.Google || loginType == AuthType.Facebook)) {
            SignInService.executeRequest(this, loginType, socialAccessToken, socialUserId);
        } else if (service.equals(SignUpService.getServiceName()) || service.equals(SignInService.getServiceName())) {
            clearUserInstance();
            super.onServiceFailed(service, error);
        }
    }

    /**
     * Resets the singleton and saves that cleared state, frees the submit button and blanks the
     * stored social credentials so a later retry cannot reuse them.
     */
    private void clearUserInstance() {
        User.clearInstance();
        User.saveToPreferences(this);
        working = false;
        socialAccessToken = "";
        socialUserId = "";
    }

    /**
     * Only the JSONObject constructor can throw, for a body that is not JSON; missing fields fall
     * back to defaults: userId 0, credits 0, hasOrders false, trackingType "unknown", and the
     * purchase count is reset to 0 for a new account.
     */
    private void parseSignUp(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Toast.makeText(this, "Successfully logged in!", Toast.LENGTH_LONG).show();
        User user = User.getInstance();
        user.setId(json.optInt("userId"));
        user.setCreditsAvailable(json.optDouble("credits", 0));
        user.setPurchasesCount(0);
        Session.getInstance().setOrdersFlag(this, json.optBoolean("hasOrders"));
        user.setHasOrders(json.optBoolean("hasOrders"));
        user.setUserType(json.optString("trackingType", "unknown"));
        User.saveToPreferences(getApplicationContext());
    }

    /**
     * Like parseSignUp, but also takes name and last name (missing ones become empty strings) and
     * the purchase count from payCount, defaulting to 0.
     */
    private void parseSignIn(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Toast.makeText(this, "Successfully logged in!", Toast.LENGTH_LONG).show();
        User user = User.getInstance();
        user.setId(json.optInt("userId"));
        user.setName(json.optString("name"));
        user.setLastName(json.optString("lastName"));
        user.setCreditsAvailable(json.optDouble("credits", 0));
        user.setPurchasesCount(json.optInt("payCount", 0));
        Session.getInstance().setOrdersFlag(this, json.optBoolean("hasOrders"));
        user.setHasOrders(json.optBoolean("hasOrders"));
        user.setUserType(json.optString("trackingType", "unknown"));
        User.saveToPreferences(getApplicationContext());
    }

    /**
     * With a resolution available it opens the screen that resolves it and marks it in progress;
     * if that intent cannot be sent the flag is cleared and the client reconnects, and without a
     * resolution the Google error is shown.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else {
            showGoogleError();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures during an open resolution are ignored because onActivityResult reconnects once
        // it returns.
        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            } else {
                // A failure the user did not ask to resolve, such as after a cancelled resolution,
                // only closes the progress dialog.
                dismissProgressDialog();
            }
        }
    }


    @Override
    public void onConnected(final Bundle connectionHint) {
        // Cleared first so a later failure is not treated as a requested sign-in; when no current
        // person is returned nothing further happens.
        mSignInClicked = false;

        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            final Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            final String firstName = currentPerson.getName().getGivenName();
            final String familyName = currentPerson.getName().getFamilyName();
            // Keeps only the first word of the family name, so "de la Cruz" becomes "de"; a null
            // family name gives an empty string.
            final String lastName = familyName != null ? familyName.split(" ")[0] : "";

            User user = User.getInstance();
            user.setEmail(email);
            user.setName(firstName);
            user.setLastName(lastName);
            User.saveToPreferences(this);

            socialUserId = currentPerson.getId();

            final Activity dialog = this;
            // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so
            // it runs on a new thread and the sign-up is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Concatenation with "" turns a null account name into the text "null"
                        // instead of passing null.
                        socialAccessToken = GoogleAuthUtil.getToken(dialog, "" + email, "oauth2:" + Plus.SCOPE_PLUS_LOGIN);
                        loginType = AuthType.Google;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SignUpService.executeRequest(YourInformationActivityDialog.this, AuthType.Google,
                                        socialAccessToken, socialUserId);
                            }
                        });
                    } catch (IOException e) {
                        // A failed token fetch shows the Google error and starts no request.
                        e.printStackTrace();
                        showGoogleError();
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                        showGoogleError();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away after the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a touch down with a focused view, a point outside the decor view's hit rectangle
        // hides the soft keyboard; the event is then dispatched normally in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                Rect outRect = new Rect();
                getWindow().getDecorView().getHitRect(outRect);
                if (!outRect.contains((int) ev.getX(), (int) ev.getY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
