/*
 * Runs the sign-in and sign-up screen, which offers three routes: Facebook, Google+ and the app's
 * own form in YourInformationActivity. Both social routes copy the profile into the User
 * singleton, save it to preferences and send SignUpService a request carrying the provider token
 * and user id. The result comes back through onServiceExecuted or onServiceFailed. A 422 on a
 * social sign-up retries as SignInService with the same credentials, and success parses the reply,
 * fires the trackers and finishes with RESULT_OK. The fields loginType, socialAccessToken and
 * socialUserId are written before each request and read by those callbacks, while mSignInClicked
 * and mIntentInProgress steer the Google error-resolution loop.
 */
package com.ralteno.krome.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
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
import com.ralteno.krome.android.ui.widgets.AnimatedLayout;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.SignInService;
import com.ralteno.krome.android.webservices.SignInService.AuthType;
import com.ralteno.krome.android.webservices.SignUpService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the Google client's connection listener, so each
 * mGoogleApiClient.connect() call ends in onConnected or onConnectionFailed below.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Request code for the own-form screen; when that screen returns RESULT_OK, onActivityResult
	 * passes its result and intent on as this activity's result.
	 */
	protected static final int SIGN_IN_REQUEST = 1010;
	/**
	 * Request code for the Google resolution intent started in resolveSignInError;
	 * onActivityResult reconnects whenever this code comes back.
	 */
	private static final int RC_SIGN_IN = 1001;
	
	/**
	 * The last failure stored by onConnectionFailed and read by resolveSignInError; it is null
	 * until the first failure.
	 */
	private ConnectionResult mConnectionResult;
    private GoogleApiClient mGoogleApiClient;
    /**
     * mIntentInProgress is true while a resolution screen is showing, so failures are ignored
     * until it returns. mSignInClicked is true from the Google button tap until a connection
     * succeeds or a resolution is declined.
     */
    private boolean mIntentInProgress, mSignInClicked;
    private LoginButton fbLoginButton;
    
    /**
     * Set to the provider just before a social sign-up request, and read by the service callbacks
     * to pick tracking labels and to decide whether a 422 retries as sign-in.
     */
    protected AuthType loginType;
    /**
     * The provider's user id and access token, sent with the sign-up request and reused unchanged
     * by the sign-in fallback in onServiceFailed.
     */
    private String socialUserId, socialAccessToken;
    private boolean working;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_encouragement);

        // Records that the screen was opened, once per onCreate.
        AnalyticsHelper.trackScreenview("Tell your Editor/Sign In(Up)");
        JSONObject params = Utils.jsonBuilder("source", "Tell your Editor");
        MixpanelHelper.trackEvent("SignIn/SignUp Screen", params);
        
        // Create the API client and bind it to an instance variable.
        // We use this instance as the callback for connection and connection failures.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
        				.addApi(Plus.API)
        				.addScope(Plus.SCOPE_PLUS_LOGIN)
        				.build();
		
        //FB
        fbLoginButton = (LoginButton)findViewById(R.id.authButton);
        // The read permissions requested here decide which profile fields the later "me" request
        // can return.
        fbLoginButton.setReadPermissions(getPermissions());
        fbLoginButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press (ACTION_DOWN) is tracked, so a tap is counted once rather than on
				// every move and up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.performClick();
					AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Facebook");
					JSONObject params = Utils.jsonBuilder("target", "Facebook");
					MixpanelHelper.trackEvent("Sign In(Up) Intention", params);
				}
				// Returning false leaves the event unconsumed, so the button still runs its own
				// touch handling.
				return false;
			}
		});
        
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
            	try{
            		LoginActivity.this.showProgressDialog();
	            	GraphRequest request = GraphRequest.newMeRequest(
	            			loginResult.getAccessToken(),
	        				new GraphJSONObjectCallback() {
	        					
	        					@Override
	        					public void onCompleted(JSONObject userFb, GraphResponse response) {
	        						User user = User.getInstance();
	        						// The fields are read in order, so a profile without an email
	        						// throws after socialUserId is set but before the name is
	        						// stored. The exception is only printed and sign-up still goes
	        						// ahead with the id and token. A null userFb is caught the
	        						// same way.
	        						try {
	        							socialUserId = userFb.getString("id");
	        							user.setEmail(userFb.getString("email"));
	        							user.setName(userFb.getString("first_name"));
	        							user.setLastName(userFb.getString("last_name"));
	        							User.saveToPreferences(LoginActivity.this);
	        						} catch (JSONException e) {
	        							e.printStackTrace();
	        						} catch (NullPointerException e) {
	        							e.printStackTrace();
	        						}
	        						// The token is taken from the login result rather than the
	        						// Graph reply, so it is set even when the profile read failed.
	        						if(loginResult.getAccessToken() != null)
	        							socialAccessToken = loginResult.getAccessToken().getToken();
	        						// loginType must be set before the request, because the
	        						// callbacks use it for tracking and for the 422 fallback.
	        						loginType = AuthType.Facebook;
	        						SignUpService.executeRequest(LoginActivity.this, AuthType.Facebook, socialAccessToken, socialUserId);
	        					}
	        				});
	        		Bundle parameters = new Bundle();
	        		// Limits the Graph reply to the four fields read in onCompleted; the format
	        		// gives "id, email, first_name, last_name".
	        		parameters.putString("fields", String.format(Locale.getDefault(), "%s, %s, %s, %s", "id", "email", "first_name", "last_name"));
	        		request.setParameters(parameters);
	        		// The request runs asynchronously, so onSuccess returns right away and sign-up
	        		// starts later from onCompleted.
	        		request.executeAsync();
            	} catch(Exception e){
            		// Any exception while building or sending the request logs the user out of
            		// Facebook, so the next tap starts a fresh login.
            		LoginActivity.this.dismissProgressDialog();
            		LoginManager.getInstance().logOut();
            		AlertFragmentHelper.showAlertDialog(LoginActivity.this, "Your Facebook account is not providing an e-mail we can use to send you order updates. Please use another method to Sign In or Sign Up.", "Login Error");
            	}
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            	LoginActivity.this.dismissProgressDialog();
        		AlertFragmentHelper.showAlertDialog(LoginActivity.this, "An error occurred while connecting with Facebook. Please check if you have the app installed and try again or use another login option.", "Facebook error");
            }
        });

		findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without GET_ACCOUNTS the tap only asks for the permission. Granting it does not
				// continue the flow (onRequestPermissionsResult only reacts to a denial), so the
				// user must tap again.
				if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			        // Permission has not been granted and must be requested.
			        String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
					requestPermissions(R.string.permissions_request_google_accounts, permissions);
			    } else {
					// This guard stops repeated taps from starting a second connection while one
					// is pending or open.
					if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
						AnalyticsHelper.trackScreenview("Sign In(Up) Intention- Google");
						JSONObject params = Utils.jsonBuilder("target", "Google");
						MixpanelHelper.trackEvent("Sign In(Up) Intention", params);
						LoginActivity.this.showProgressDialog();
						// mSignInClicked is set before connect so that a failure goes on to
						// resolution instead of just closing the dialog.
						mSignInClicked = true; mGoogleApiClient.connect();
					}
			    }
			}
		});

		findViewById(R.id.sign_in_krome).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_signin=false opens the form for creating an account.
				startActivityForResult(new Intent(LoginActivity.this, YourInformationActivity.class).putExtra("is_signin", false), SIGN_IN_REQUEST);
			}
		});
		
        // The ratings panel slides down when shown and up when hidden. The stars image and the
        // dropdown arrow open it, and the close text hides it.
        Animation animationSlideUpDialog = AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog);
        Animation animationSlideDownDialog = AnimationUtils.loadAnimation(this, R.anim.slide_down_dialog);
        final AnimatedLayout layoutRatings = (AnimatedLayout)findViewById(R.id.layout_ratings);
        layoutRatings.setInAnimation(animationSlideDownDialog);
        layoutRatings.setOutAnimation(animationSlideUpDialog);
        final ImageView stars = (ImageView)findViewById(R.id.image_stars);
        // Picasso shows the bundled drawable while the remote image loads.
        Picasso.with(this).load("http://photo-editors.example/images/rate/rating-short.png").placeholder(R.drawable.stars).into(stars);
        ImageView starsFull = (ImageView)findViewById(R.id.image_stars_full);
        Picasso.with(this).load("http://photo-editors.example/images/rate/rating-full.png").placeholder(R.drawable.ratings_detail).into(starsFull);
        stars.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutRatings.setVisibility(View.VISIBLE);
			}
		});
        findViewById(R.id.image_dropdown).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutRatings.setVisibility(View.VISIBLE);
			}
		});
        findViewById(R.id.text_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutRatings.setVisibility(View.GONE);
			}
		});
        // Starts the screen with no request marked as in progress; the failure paths below reset
        // the flag to false again.
        working = false;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Only REQUEST_PERMISSIONS is handled. A denial shows an alert, and an empty result (an
			// interrupted request) shows nothing.
			case REQUEST_PERMISSIONS:
				if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					AlertFragmentHelper.showAlertDialog(this, R.string.no_accounts_permission_message, R.string.krome_studio_title);
				}
				break;
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting when the screen stops means a later Google tap goes through connect and
        // onConnected again.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	// Home acts as Back. True is returned for every item, so no menu selection reaches other
    	// handlers.
    	switch(item.getItemId()){
    		case android.R.id.home:
    			onBackPressed();
    			break;
    	}
    	return true;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
       super.onPostCreate(savedInstanceState);
       // Adjust drawable bounds
       float fbIconScale = 1.45F;
       Drawable drawable = getResources().getDrawable(R.drawable.com_facebook_button_icon);
       drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale), (int)(drawable.getIntrinsicHeight()*fbIconScale));
       // setCompoundDrawables keeps the bounds set above, so the scaled size is the one drawn.
       fbLoginButton.setCompoundDrawables(drawable, null, null, null);
       fbLoginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
       // The right padding is 0, so only the left, top and bottom come from the override
       // dimensions.
       fbLoginButton.setPadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr), 
    		   					getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top), 
    		   					0, 
    		   					getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // Declining the resolution clears mSignInClicked, so the reconnect below only closes
            // the dialog if it fails again. On RESULT_OK the flag stays set, so a new failure is
            // resolved again.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            // Clearing the flag lets onConnectionFailed handle results again; it must happen
            // before the reconnect below.
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if(responseCode == RESULT_OK && requestCode == SIGN_IN_REQUEST) {
        	setResult(responseCode, intent);
        	finish();
        }
        // super runs for every request code, including the two handled above.
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onServiceExecuted(String methodName, String result) {
    	try {
	    	// Dispatch is by service name, so one callback serves both the first sign-up and the
	    	// sign-in fallback.
	    	if(methodName.equals(SignInService.getServiceName())){
	    		// Parsing runs before any tracking, so a JSONException skips all the trackers and
	    		// goes to the catch block.
	    		parseSignIn(result);
                JSONObject params = Utils.jsonBuilder("target", loginType.name, "action", "signin");
                MixpanelHelper.trackEvent("Sign In(Up)", params);
                // Any loginType other than Google or Facebook is labelled "Krome".
                if(loginType == SignInService.AuthType.Google)
                	AnalyticsHelper.trackScreenview("Sign In - Google");
                else if(loginType == SignInService.AuthType.Facebook)
                	AnalyticsHelper.trackScreenview("Sign In - Facebook");
                else
                	AnalyticsHelper.trackScreenview("Sign In - Krome");
	    		NanigansHelper.loginUser(loginType);
	    		FacebookTrackingHelper.loginUser(loginType);
	    		MixpanelHelper.registerUser();
                Intent intent = new Intent();
        		// The empty intent carries only RESULT_OK; the user data itself lives in the saved
        		// User singleton.
        		setResult(RESULT_OK, intent);
        		finish();
	    	} else if (methodName.equals(SignUpService.getServiceName())){
	    		parseSignUp(result);
                JSONObject params = Utils.jsonBuilder("target", loginType.name, "action", "signup");
                MixpanelHelper.trackEvent("Sign In(Up)", params);
                if(loginType == SignInService.AuthType.Google)
                	AnalyticsHelper.trackScreenview("Sign Up - Google");
                else if(loginType == SignInService.AuthType.Facebook)
                	AnalyticsHelper.trackScreenview("Sign Up - Facebook");
                else
                	AnalyticsHelper.trackScreenview("Sign Up - Krome");
	    		NanigansHelper.registerUser(loginType);
	    		FacebookTrackingHelper.registerUser(loginType);
	    		// The AdWords registration is fired only on sign-up and never on sign-in.
	    		AdWordsTrackingHelper.registerUser(getApplicationContext());
    		MixpanelHelper.registerUser();
            Intent intent = new Intent();
    		setResult(RESULT_OK, intent);
    		finish();
	    	}
    	} catch (JSONException e) {
			// A reply that cannot be parsed discards the in-memory user and shows a setup error;
			// super.onServiceExecuted still runs afterwards.
			User.clearInstance();
			AlertFragmentHelper.showAlertDialog(this, R.string.error_setup);
			working = false;
		}
		super.onServiceExecuted(methodName, result);
	}
    
    @Override
    public void onServiceFailed(String methodName, VolleyError error) {
    	// For example, a Facebook sign-up answered with 422 becomes a sign-in with the same token
    	// and id. If that sign-in then fails, the method name is the sign-in service, so the else
    	// branch runs and no retry loop forms.
    	if(methodName != null && methodName.equals(SignUpService.getServiceName())
    							&& error != null
    							&& error.networkResponse != null
    							&& error.networkResponse.statusCode == 422
    							&& (loginType == AuthType.Google || loginType == AuthType.Facebook)
    						  ){
    		// Social sign up was rejected with 422, so sign in with the same credentials instead
    		SignInService.executeRequest(this, loginType, socialAccessToken, socialUserId);
    	} else {
    		// Saving right after clearing also overwrites the provider profile stored earlier, so
    		// it does not outlive a failed attempt.
    		User.clearInstance();
    		User.saveToPreferences(LoginActivity.this);
    		working = false;
    		super.onServiceFailed(methodName, error);
    	}
    }
    
    /**
     * Only the JSONObject constructor can throw, since every read uses opt with a default. Invalid
     * JSON therefore shows no toast and changes no field; for example, a missing userId gives 0.
     */
    private void parseSignUp(String result) throws JSONException{
    	JSONObject json = new JSONObject(result);
    	Toast.makeText(this, "Successfully logged in!", Toast.LENGTH_LONG).show();
    	User user = User.getInstance();
    	user.setId(json.optInt("userId"));
    	user.setCreditsAvailable(json.optDouble("credits", 0));
        // A new account starts with zero purchases. The name from the social provider is kept,
        // because the reply is not read for it.
        user.setPurchasesCount(0);
        // hasOrders is written to both Session and User, so the two stay in step.
        Session.getInstance().setOrdersFlag(this, json.optBoolean("hasOrders"));
    	user.setHasOrders(json.optBoolean("hasOrders"));
    	user.setUserType(json.optString("trackingType","unknown"));
    	User.saveToPreferences(getApplicationContext());
    }
    
    /**
     * Unlike sign-up, this overwrites the name and last name with the server's values and reads
     * the purchase count from payCount, defaulting to 0.
     */
    private void parseSignIn(String result) throws JSONException{
    	JSONObject json = new JSONObject(result);
    	Toast.makeText(this, "Successfully logged in!", Toast.LENGTH_LONG).show();
    	User user = User.getInstance();
    	user.setId(json.optInt("userId"));
    	user.setName(json.optString("name"));
    	user.setLastName(json.optString("lastName"));
    	user.setCreditsAvailable(json.optDouble("credits", 0));
        user.setPurchasesCount(json.optInt("payCount", 0));
        Session.getInstance().setOrdersFlag(this, json.optBoolean("hasOrders"));
    	user.setHasOrders(json.optBoolean("hasOrders"));
    	user.setUserType(json.optString("trackingType","unknown"));
    	User.saveToPreferences(getApplicationContext());
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
    	// Without a resolution the sign-in has failed: the error is shown.
    	if (mConnectionResult.hasResolution()) {
            try {
                // The flag is set before launching, so failures reported while the resolution
                // screen is up are dropped by onConnectionFailed.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(LoginActivity.this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else
        	showGoogleError();
    }	

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// During a resolution the failure is not even stored, so mConnectionResult keeps the one
		// being resolved.
		if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            } else
            	LoginActivity.this.dismissProgressDialog();
        }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The flag is cleared first, so a later failure only closes the dialog unless the button
		// is tapped again.
		mSignInClicked = false;
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            // Get user's information
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            // The account name serves as the email and is also the account passed to
            // GoogleAuthUtil.getToken below.
            final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            String firstName = currentPerson.getName().getGivenName();
            // Only the first space-separated word of the family name is kept, e.g. "de la Cruz"
            // becomes "de".
            // A profile without a family name gives an empty last name.
            String familyName = currentPerson.getName().getFamilyName();
            String lastName = familyName != null ? familyName.split(" ")[0] : "";
            User user = User.getInstance();
            user.setEmail(email);
            user.setName(firstName);
            user.setLastName(lastName);
            User.saveToPreferences(this);
            // The Google+ person id plays the same role as the Facebook id for the sign-up and
            // sign-in requests.
            socialUserId = currentPerson.getId();
            // The activity is captured as a Context so that the worker thread can pass it to
            // getToken.
            final Context activity = this;
            // GoogleAuthUtil.getToken blocks, so it runs off the main thread, and the sign-up
            // request is posted back to the UI thread. On IOException or GoogleAuthException no
            // request is sent and the error is shown.
            new Thread( new Runnable() {
				@Override
				public void run() {
					try {
						// The token is asked for with the same Plus login scope the client was
						// built with, prefixed by "oauth2:".
						socialAccessToken = GoogleAuthUtil.getToken(activity, email,
						        "oauth2:" + Plus.SCOPE_PLUS_LOGIN);
						// loginType is set on the worker thread before the request is posted, so
						// it is in place when the service callback runs.
						loginType = AuthType.Google;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 SignUpService.executeRequest(LoginActivity.this, AuthType.Google, socialAccessToken, socialUserId);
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

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reconnected at once, and the next onConnected starts the
		// sign-up again.
		mGoogleApiClient.connect();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
	    // Only the press of a touch is checked, and every event is still passed on to super, so
	    // the views receive it as usual.
	    if( ev.getAction()==MotionEvent.ACTION_DOWN ) { // finger down
	        View view = getCurrentFocus(); // the focused view, if any
	        if( view!=null ) {
	            Rect outRect = new Rect();
	            getWindow().getDecorView().getHitRect(outRect); // bounds of the decor view
	            if(!outRect.contains((int)ev.getX(),(int)ev.getY())){ // touch outside those bounds
	                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //hide the keyboard
	            }
	        }
	    }
	    return super.dispatchTouchEvent( ev );
	}
	
}
