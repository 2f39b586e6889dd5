/*
 * Collects credentials for an email sign-up or sign-in and also offers Facebook and Google
 * sign-in. Every path ends in a SignUpService or SignInService request, and its outcome comes back
 * through onServiceExecuted or onServiceFailed. The isSignIn flag switches the form between modes
 * through toggleSigIn, which shows or hides the name fields and re-runs checkSubmitButtonState.
 * Several fields are shared across the callbacks: working blocks a second submit while a request
 * is pending, loginType records which path started the request so results are tracked under it,
 * and socialAccessToken and socialUserId carry the social credentials. A successful response is
 * parsed into the User singleton and preferences, then the activity returns RESULT_OK and
 * finishes.
 */
package com.ralteno.krome.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.ralteno.krome.android.webservices.GetSubscriptionService;
import com.ralteno.krome.android.webservices.SignInService;
import com.ralteno.krome.android.webservices.SignUpService;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient connection callbacks so that the Plus sign-in flow reports to
 * this activity's onConnected, onConnectionSuspended and onConnectionFailed.
 */
public class YourInformationActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Boolean intent extra read in onCreate; true opens the form in sign-in mode, and a missing
     * extra means sign-up.
     */
    public static final String IS_SIGIN = "is_signin";
    /**
     * String intent extra whose value is copied into the email field when the activity is created.
     */
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String PASSWORD = "password";
    public static final String SHOW_CLICK = "show_click";
    /**
     * Boolean intent extra; when true, onCreate flips the starting mode and shows the welcome-back
     * banner.
     */
    public static final String SHOW_RETURNING = "show_returning";
    protected static final int SIGN_IN_REQUEST = 1010;
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 1001;
    /**
     * Kept as a field because onPostCreate restyles the button's first child after the layout
     * exists.
     */
    private SignInButton googleSigninButton;
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;
    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;
    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked;
    private TextView textHaveAccount;
    private TextView textNewAccount;
    private TextView textForgotPass;
    private EditText editFirstName, editLastName;
    private EditText editEmail;
    private EditText editPass;
    private Button buttonBack;
    private LinearLayout haveAccountLayout;
    private LinearLayout noAccountLayout;
    /**
     * True from a submit tap until an error path resets it, so repeated taps on submit do not
     * start a second request while one is pending.
     */
    private boolean working;

    /**
     * Set by the Facebook and Google flows, passed to SignUpService, and reused by onServiceFailed
     * when it retries as a sign-in.
     */
    private String socialAccessToken;
    private String socialUserId;
    private Button buttonSubmit;
    private String email;
    /**
     * Copied from SHOW_RETURNING; it is only consulted during onCreate.
     */
    private boolean isReturning;
    /**
     * Assigned just before each request is sent. onServiceExecuted reads it for the tracking
     * labels, and onServiceFailed reads it to decide whether a 422 falls back to sign-in.
     */
    private SignInService.AuthType loginType;
    /**
     * True shows the sign-in form (email and password only); false shows the sign-up form with the
     * name fields.
     */
    private boolean isSignIn = false;
    private LoginButton fbLoginButton;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_your_information);
        // setFinishOnTouchOutside exists only from Honeycomb on, hence the version check; it keeps
        // a dialog-styled window from closing on an outside tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        isSignIn = getIntent().getBooleanExtra(IS_SIGIN, false);
        email = getIntent().getStringExtra(EMAIL);
        isReturning = getIntent().getBooleanExtra(SHOW_RETURNING, false);

        editFirstName = (EditText) findViewById(R.id.edit_text_first_name);
        editLastName = (EditText) findViewById(R.id.edit_text_last_name);
        editEmail = (EditText) findViewById(R.id.edit_text_email);
        editPass = (EditText) findViewById(R.id.edit_text_password);
        textHaveAccount = (TextView) findViewById(R.id.text_click_here);
        textNewAccount = (TextView) findViewById(R.id.text_create_account);
        textForgotPass = (TextView) findViewById(R.id.text_forgot_pass);
        buttonSubmit = (Button) findViewById(R.id.btn_submit);
        buttonBack = (Button) findViewById(R.id.btn_back);
        haveAccountLayout = (LinearLayout) findViewById(R.id.haveaccount_layout);
        noAccountLayout = (LinearLayout) findViewById(R.id.noaccount_layout);
        working = false;

        // Applies the initial mode before any other change so the visibility and the button label
        // match isSignIn.
        toggleSigIn();

        // A returning user gets the opposite of the requested mode. For example, IS_SIGIN false
        // with SHOW_RETURNING true ends with isSignIn true, which shows the sign-in form and the
        // greeting.
        if (isReturning) {
            isSignIn = !isSignIn;
            toggleSigIn();
            toggleReturningUser();
        }

        // Re-evaluates whether submit is enabled on every text change in any of the four fields.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                checkSubmitButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // The watcher is attached before setText, so the prefilled email already triggers a
        // submit-state check.
        editEmail.addTextChangedListener(watcher);
        editEmail.setText(email);
        editFirstName.addTextChangedListener(watcher);
        editLastName.addTextChangedListener(watcher);
        editPass.addTextChangedListener(watcher);

        CheckBox showPass = (CheckBox) findViewById(R.id.check_hide_pass);
        showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // password text.
                editPass.setSelection(editPass.getText().length());
            }
        });


        findViewById(R.id.btn_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ignores taps while a request is in flight; each branch sets working
                        // first and resets it only where it stops without sending a request.
                        if (!working) {
                            working = true;
                            if (!isSignIn) {
                                // This is sign Up
                                AnalyticsHelper.trackScreenview("Sign Up Intention- Krome");
                                JSONObject parameters = Utils.jsonBuilder("target", "Krome", "action", "signup");
                                MixpanelHelper.trackEvent("Sign In(Up) Intention", parameters);
                                String eMail = editEmail.getText().toString();
                                // Only the email format is validated here; the presence of the
                                // name and password is already enforced by the submit button's
                                // enabled state.
                                if (eMail.length() > 0
                                        && (Utils.hasValidEmailFormat(eMail))) {
                                    User user = User.getInstance();
                                    user.setEmail(editEmail
                                            .getText().toString());
                                    user.setName(editFirstName
                                            .getText().toString());
                                    user.setLastName(editLastName
                                            .getText().toString());
                                    user.setPassword(editPass
                                            .getText().toString());

                                    // The form values are stored in the User singleton and
                                    // persisted before the request, with empty social token and id
                                    // for the form path.
                                    User.saveToPreferences(YourInformationActivity.this);
                                    loginType = SignInService.AuthType.SytemForm;

                                    SignUpService.executeRequest(YourInformationActivity.this,
                                            SignInService.AuthType.SytemForm, "", "");
                                } else {
                                    AlertFragmentHelper.showAlertDialog(YourInformationActivity.this, R.string.email_not_valid_message);
                                    // Resets the guard so the user can correct the email and
                                    // submit again.
                                    working = false;
                                }
                            } else {
                                // This is sign In
                                AnalyticsHelper.trackScreenview("Sign In Intention- Krome");
                                JSONObject parameters = Utils.jsonBuilder("target", "Krome", "action", "signin");
                                MixpanelHelper.trackEvent("Sign In(Up) Intention", parameters);
                                // Sign-in sets only the email and password on User, because the
                                // name fields are hidden in this mode.
                                User user = User.getInstance();
                                user.setEmail(editEmail
                                        .getText().toString());
                                user.setPassword(editPass.getText()
                                        .toString());
                                loginType = SignInService.AuthType.SytemForm;

                                SignInService.executeRequest(YourInformationActivity.this,
                                        SignInService.AuthType.SytemForm, "", "");
                            }
                        }
                    }
                });

        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        haveAccountLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This layout is visible only in sign-up mode, so toggling here switches
                        // the form to sign-in.
                        isSignIn = !isSignIn;
                        toggleSigIn();
                    }
                });

        noAccountLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown only in sign-in mode; this forces the form back to sign-up rather
                        // than toggling.
                        isSignIn = false;
                        toggleSigIn();
                    }
                });

        textForgotPass.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(YourInformationActivity.this, ForgotPasswordActivity.class));
                    }
                });

        /* initialize google signin client */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        /* initialize fb signin client */
        fbLoginButton = (LoginButton) findViewById(R.id.authButton);
        fbLoginButton.setReadPermissions(getPermissions());
        // Records the Facebook intention on ACTION_DOWN and returns false, so the event still
        // reaches the button's own touch handling.
        fbLoginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performClick();
                    AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Facebook");
                    JSONObject parameters = Utils.jsonBuilder("target", "Facebook");
                    MixpanelHelper.trackEvent("Sign In(Up) Intention", parameters);
                }
                return false;
            }
        });
        // On a successful Facebook login, a Graph "me" request fetches the profile, and its
        // callback fills User and sends a Facebook sign-up.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                try {
                    showProgressDialog();
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject userFb,
                                                        GraphResponse response) {
                                    User user = User.getInstance();
                                    // A missing profile field or a null response object is caught
                                    // and printed. The sign-up request below is still sent with
                                    // whatever values were set before the failure.
                                    try {
                                        socialUserId = userFb.getString("id");
                                        user.setEmail(userFb.getString("email"));
                                        user.setName(userFb.getString("first_name"));
                                        user.setLastName(userFb.getString("last_name"));
                                        User.saveToPreferences(YourInformationActivity.this);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    // The token string is taken only when the access token is
                                    // present; otherwise socialAccessToken keeps its previous
                                    // value.
                                    if (loginResult.getAccessToken() != null)
                                        socialAccessToken = loginResult.getAccessToken().getToken();
                                    loginType = SignInService.AuthType.Facebook;
                                    SignUpService.executeRequest(YourInformationActivity.this,
                                            SignInService.AuthType.Facebook, socialAccessToken, socialUserId);
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Asks Graph only for the four fields that the callback reads.
                    parameters.putString("fields", String.format(Locale.getDefault(), "%s, %s, %s, %s", "id", "email", "first_name", "last_name"));
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Exception e) {
                    dismissProgressDialog();
                    LoginManager.getInstance().logOut();
                    AlertFragmentHelper.showAlertDialog(YourInformationActivity.this, "Your Facebook account is not providing an e-mail we can use to send you order updates. Please use another method to Sign In or Sign Up.", "Login Error");
                }
            }

            // Nothing to undo here, because the progress dialog is only shown in onSuccess.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                dismissProgressDialog();
                AlertFragmentHelper.showAlertDialog(YourInformationActivity.this, "An error occurred while connecting with Facebook. Please check if you have the app installed and try again or use another login option.", "Facebook error");
            }
        });

        /* initialize google signin button */

        googleSigninButton = (SignInButton) findViewById(R.id.sign_in_button);
        googleSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without GET_ACCOUNTS permission, this tap only asks for it and does not connect.
                if (ActivityCompat.checkSelfPermission(YourInformationActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                    String[] permissionNeeded = new String[]{Manifest.permission.GET_ACCOUNTS};
                    requestPermissions(R.string.permissions_request_google_accounts, permissionNeeded);

                } else if (!mGoogleApiClient.isConnecting()
                        && !mGoogleApiClient.isConnected()) {
                    AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Google");
                    JSONObject parameters = Utils.jsonBuilder("target", "Google");
                    MixpanelHelper.trackEvent("Sign In(Up) Intention", parameters);
                    showProgressDialog();
                    mSignInClicked = true;
                    mGoogleApiClient.connect();
                }

            }
        });


    }

    /**
     * Sign-up needs all four fields and sign-in needs email and password. Email and names are
     * trimmed, but the password is not. For example, in sign-up mode a last name of two spaces
     * trims to length 0 and keeps the button disabled, while a password of one space counts as
     * filled.
     */
    protected void checkSubmitButtonState() {
        boolean enable = false;

        if (( editEmail.getText().toString().trim().length() > 0 && editFirstName.getText().toString().trim().length() > 0
                && editLastName.getText().toString().trim().length() > 0
                && editPass.length() > 0 )
                && !isSignIn ) {
            enable = true;
        } else if ( editEmail.getText().toString().trim().length() > 0
                && editPass.length() > 0
                && isSignIn ) {
            enable = true;
        }

        buttonSubmit.setEnabled(enable);
    }

    /**
     * Only calls super; the Google client is connected from the sign-in button, not from the
     * lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * In sign-in mode the name fields and the have-account link are hidden and the no-account link
     * is shown; sign-up mode is the reverse. The submit state is rechecked because the set of
     * required fields changes.
     */
    private void toggleSigIn() {
        if (isSignIn && buttonSubmit != null) {
            buttonSubmit.setText(R.string.settings_sign_in_caps);

        } else {
            buttonSubmit.setText(R.string.settings_sign_up_caps);

        }
        int visibility = isSignIn ? View.GONE : View.VISIBLE;
        editFirstName.setVisibility(visibility);
        editLastName.setVisibility(visibility);
        haveAccountLayout.setVisibility(visibility);
        visibility = isSignIn ? View.VISIBLE : View.GONE;
        noAccountLayout.setVisibility(visibility);
        checkSubmitButtonState();
    }

    /**
     * Hides the click-here row and shows a greeting built from the customer name stored in
     * Session.
     */
    private void toggleReturningUser() {
        findViewById(R.id.layout_click_here).setVisibility(View.GONE);
        TextView textWelcome = ((TextView) findViewById(R.id.text_welcome_back));
        textWelcome.setText("Welcome back " + Session.getInstance().getExistingCustomerName() + "!\n Please sign in to your account below.");
        textWelcome.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Removes the Facebook button's icon and replaces its padding with the app's dimensions,
        // so it matches the Google button styled below.
        fbLoginButton.setCompoundDrawables(null, null, null, null);
        fbLoginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        fbLoginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr), getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top), 0, getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));

        // The first child is checked to be a TextView before the cast; any other child leaves the
        // default Google button look.
        if (googleSigninButton.getChildAt(0) instanceof TextView) {
            int colorRed = getResources().getColor(R.color.krometheme_googlesignin_darkred);
            googleSigninButton.getChildAt(0).setBackgroundColor(colorRed);

            TextView tv = (TextView) googleSigninButton.getChildAt(0);
            tv.setText(R.string.google_login_text);
            tv.setTextColor(Color.WHITE);

            ViewGroup.LayoutParams params = tv.getLayoutParams();

            // A full-width child lets the centered label span the whole button.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onServiceExecuted(String tag, String result) {
        try {
            if (tag.equals(SignInService.getServiceName())) {
                parseSignIn(result);
                JSONObject parameters = Utils.jsonBuilder("target", loginType.name, "action", "signin");
                MixpanelHelper.trackEvent("Sign In(Up)", parameters);
                if (loginType == SignInService.AuthType.Google) {
                    AnalyticsHelper.trackScreenview("Sign In - Google");
                } else if (loginType == SignInService.AuthType.Facebook) {
                    AnalyticsHelper.trackScreenview("Sign In - Facebook");
                } else {
                    AnalyticsHelper.trackScreenview("Sign In - Krome");
                }
                GetSubscriptionService.executeRequest(YourInformationActivity.this);
                NanigansHelper.loginUser(loginType);
                FacebookTrackingHelper.loginUser(loginType);
                MixpanelHelper.registerUser();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (tag.equals(SignUpService.getServiceName())) {
                parseSignUp(result);
                JSONObject parameters = Utils.jsonBuilder("target", loginType.name, "action", "signup");
                MixpanelHelper.trackEvent("Sign In(Up)", parameters);
                if (loginType == SignInService.AuthType.Google) {
                    AnalyticsHelper.trackScreenview("Sign Up - Google");
                } else if (loginType == SignInService.AuthType.Facebook) {
                    AnalyticsHelper.trackScreenview("Sign Up - Facebook");
                } else {
                    AnalyticsHelper.trackScreenview("Sign Up - Krome");
                }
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
            AlertFragmentHelper.showAlertDialog(YourInformationActivity.this,
                    R.string.error_setup);
            working = false;
        }

        // The base handler runs for every tag, including after finish has been called above.
        super.onServiceExecuted(tag, result);
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {
        // A social sign-up for an existing account (422) falls back to sign-in
        if (service != null
                && service.equals(SignUpService.getServiceName())
                && error != null
                && error.networkResponse != null
                && error.networkResponse.statusCode == 422
                && ( loginType == SignInService.AuthType.Google || loginType == SignInService.AuthType.Facebook ) ) {
            // Retries with the same loginType, token and id, so a successful retry is reported and
            // tracked as a sign-in of that social type.
            SignInService.executeRequest(YourInformationActivity.this, loginType, socialAccessToken, socialUserId);
        } else if (service.equals(SignUpService.getServiceName()) ||
                service.equals(SignInService.getServiceName())) {
            clearUserInstance();
            super.onServiceFailed(service, error);
        }
    }

    /**
     * Saving right after clearing overwrites the persisted profile with the cleared state. working
     * is reset so the user can try again.
     */
    private void clearUserInstance() {
        User.clearInstance();
        User.saveToPreferences(YourInformationActivity.this);
        working = false;
    }

    /**
     * The constructor throws JSONException on malformed input, which onServiceExecuted catches. A
     * missing userId becomes 0, missing credits 0.0, missing hasOrders false and missing
     * trackingType "unknown"; the purchase count always starts at 0 for a new account.
     */
    private void parseSignUp(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        Toast.makeText(this, "Successfully logged in!",
                Toast.LENGTH_LONG).show();

        User user = User.getInstance();
        user.setId(json.optInt("userId"));
        user.setCreditsAvailable(json.optDouble("credits", 0));
        user.setPurchasesCount(0);
        // The orders flag is written both to Session and to User from the same hasOrders value.
        Session.getInstance().setOrdersFlag(this, json
                .optBoolean("hasOrders"));
        user.setHasOrders(json.optBoolean(
                "hasOrders"));
        user.setUserType(json.optString("trackingType", "unknown"));

        User.saveToPreferences(getApplicationContext());
    }

    /**
     * Like parseSignUp, but it also overwrites the name and last name from the server, with an
     * empty string when absent, and takes the purchase count from payCount, defaulting to 0.
     */
    private void parseSignIn(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        Toast.makeText(this, "Successfully logged in!",
                Toast.LENGTH_LONG).show();

        User user = User.getInstance();
        user.setId(json.optInt("userId"));
        user.setName(json.optString("name"));
        user.setLastName(json.optString("lastName"));
        user.setCreditsAvailable(json.optDouble("credits", 0));
        user.setPurchasesCount(json.optInt("payCount", 0));
        Session.getInstance().setOrdersFlag(this, json
                .optBoolean("hasOrders"));
        user.setHasOrders(json.optBoolean(
                "hasOrders"));
        user.setUserType(json.optString("trackingType", "unknown"));

        User.saveToPreferences(getApplicationContext());
    }

    /**
     * On a finger-down while some view has focus, a touch outside the window's decor hit rectangle
     * hides the soft keyboard. The event is always passed on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                Rect rect = new Rect();
                getWindow().getDecorView().getHitRect(rect);
                if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // When the result has no resolution, the sign-in has failed and the error is shown.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before launching the resolution, so a connection failure reported while it
                // runs is ignored by onConnectionFailed.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else {
            showGoogleError();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            } else {
                // A failure the user did not ask to resolve just closes any progress dialog.
                dismissProgressDialog();
            }


        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        mSignInClicked = false;
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi
                    .getCurrentPerson(mGoogleApiClient);
            final String email = Plus.AccountApi
                    .getAccountName(mGoogleApiClient);
            String name = currentPerson.getName().getGivenName();
            // Keeps only the first word of the family name, so "de la Cruz" becomes "de" and a
            // one-word family name is kept whole. A profile without a family name gives an empty one.
            String familyName = currentPerson.getName().getFamilyName();
            String lastName = familyName != null ? familyName.split(" ")[0] : "";
            User user = User.getInstance();
            user.setEmail(email);
            user.setName(name);
            user.setLastName(lastName);
            User.saveToPreferences(this);
            // The Plus person id becomes the social user id sent alongside the token.
            socialUserId = currentPerson.getId();
            final YourInformationActivity activity = this;
            // GoogleAuthUtil.getToken blocks and must not run on the main thread, so the token is
            // fetched here and the request is posted back to the UI thread. On IOException or
            // GoogleAuthException no request is sent and the error is shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The token scope is the Plus login scope with the "oauth2:" prefix;
                        // loginType is set only after the token has been obtained.
                        socialAccessToken = GoogleAuthUtil.getToken(activity, email, "oauth2:" + Plus.SCOPE_PLUS_LOGIN);
                        loginType = SignInService.AuthType.Google;
                        // The sign-up request is started from the UI thread, where it would have
                        // run if no background thread were needed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SignUpService.executeRequest(YourInformationActivity.this, SignInService.AuthType.Google, socialAccessToken, socialUserId);
                            }
                        });
                    } catch (IOException e) {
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

    /**
     * Reconnects right away after a suspension, reusing the same client.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }
}
