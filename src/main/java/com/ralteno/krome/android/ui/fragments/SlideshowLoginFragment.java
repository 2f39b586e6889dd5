/*
 * A welcome screen that loops a slideshow behind sign-in controls or, when loginSlideshow is
 * false, shows a back button in place of them. Its buttons open YourInformationActivity in sign-in
 * or sign-up mode, and a matching OK result opens MainActivity. It fills the promo labels from the
 * session's Promotion. On a sign-in or sign-up service response it parses the JSON into the User
 * singleton, saves it, sends tracking events and moves home. A sign-up answered with status 422
 * for a Google or Facebook login is retried as a sign-in with the stored social token. Any other
 * failure clears the saved user.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Promotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AdWordsTrackingHelper;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.FacebookTrackingHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.MainActivity;
import com.ralteno.krome.android.ui.WelcomeActivityRedux;
import com.ralteno.krome.android.ui.YourInformationActivity;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.SlideShow;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.SignInService;
import com.ralteno.krome.android.webservices.SignUpService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowLoginFragment extends BaseFragment {
	private ViewSwitcher viewSwitcher;
	private ImageView imageView1;
	private ImageView imageView2;
	private Timer timer;
	private SlideShow slideshow = new SlideShow();
	private boolean nextInSecondView = true;

	/**
	 * Read only in onViewCreated, so it must be set before the view is created to take effect.
	 */
	private boolean loginSlideshow = true;

	public boolean isLoginSlideshow() {
		return loginSlideshow;
	}

	public void setLoginSlideshow(boolean loginSlideshow) {
		this.loginSlideshow = loginSlideshow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Login slides are loaded before onViewCreated reads the first one.
		this.slideshow.loadLoginSlides();
		return inflater.inflate(R.layout.fragment_login_slideshow, container, false);
	}

	// Google+ connection properties
	private static final int RC_SIGN_IN = 1001;
	/**
	 * mIntentInProgress is cleared whenever the RC_SIGN_IN result returns; mSignInClicked is
	 * cleared only when that result is not OK.
	 */
	private boolean mIntentInProgress;
	private boolean mSignInClicked;
	private ConnectionResult mConnectionResult;
	private GoogleApiClient mGoogleApiClient;

	// Facebook connection properties
	private LoginButton fbLoginButton;

	/**
	 * Must be non-null when a service response or failure arrives: the success path reads
	 * loginType.name for tracking, and the failure path passes it to the sign-in retry.
	 */
	protected SignInService.AuthType loginType;
	/**
	 * Together with socialUserId, reused to repeat a Google or Facebook login as a sign-in in
	 * onServiceFailed.
	 */
	private String socialAccessToken;
	private String socialUserId;

	/**
	 * Kept distinct from RC_SIGN_IN so onActivityResult can tell the Google flow from the
	 * YourInformationActivity flow.
	 */
	protected static final int SIGN_IN_REQUEST = 1010;

	private View.OnClickListener replayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replay only works under a WelcomeActivityRedux host; with any other host the click
			// does nothing.
			if (getActivity() instanceof WelcomeActivityRedux) {
				((WelcomeActivityRedux) getActivity()).replay();
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.imageView1 = (ImageView)view.findViewById(R.id.imageview_first);
		this.imageView2 = (ImageView)view.findViewById(R.id.imageview_last);
		this.viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitcher);

		LinearLayout loginButtonsArea = (LinearLayout) view.findViewById(R.id.loginbuttons_area);
		Button gobackButton = (Button) view.findViewById(R.id.goback_button);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Button replayButton = (Button)view.findViewById(R.id.replay_button);
		replayButton.setOnClickListener(replayListener);

		// Login mode shows the login buttons and hides the back button; the other mode does the
		// reverse.
		if (isLoginSlideshow()) {
			loginButtonsArea.setVisibility(View.VISIBLE);
			gobackButton.setVisibility(View.GONE);
		} else {
			loginButtonsArea.setVisibility(View.GONE);
			gobackButton.setVisibility(View.VISIBLE);
		}

		// The first slide must not be null, since its imageRes is read directly.
		SlideShow.Slide slide = slideshow.nextSlide();
		imageView1.setImageResource(slide.imageRes);

		view.findViewById(R.id.sign_in_krome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_signin true here and false for the sign-up button at 336; both use
				// SIGN_IN_REQUEST, so either one returning RESULT_OK leads to moveToHome.
				startActivityForResult(new Intent(getBaseActivity(), YourInformationActivity.class).putExtra("is_signin", true), SIGN_IN_REQUEST);
			}
		});

		view.findViewById(R.id.sign_up_krome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getBaseActivity(), YourInformationActivity.class).putExtra("is_signin", false), SIGN_IN_REQUEST);
			}
		});

		TextView cardPromoLabel = (TextView)view.findViewById(R.id.homewelcome_promo_text);
		TextView cardPromoValueLabel = (TextView)view.findViewById(R.id.homewelcome_promo_value);
		View addendum = getView().findViewById(R.id.homewelcome_promo_addendum);
		// A free trial shows its text with an empty value, a fixed price shows the formatted
		// value, and free-paid shows "included" plus the addendum. Any other type, or a null or
		// empty promo, hides all three views.
		Promotion promo = Session.getInstance().getPromotion();
		if (promo != null && !promo.isEmpty()) {
			// The addendum is hidden first; only the free-paid branch shows it again.
			addendum.setVisibility(View.GONE);

			if (promo.isFreeTrial()) {
				cardPromoLabel.setText(R.string.home_try_now_free);
				cardPromoValueLabel.setText("");
			}
			else if (promo.isFixedPrice()) {
				cardPromoLabel.setText(R.string.welcome_promo_text);
				String formattedPrice = Utils.formatPrice(promo.getValue());
				cardPromoValueLabel.setText(formattedPrice);
			}
			else if (promo.isFreePaid()) {
				cardPromoLabel.setText(R.string.welcome_first_free);
				cardPromoValueLabel.setText(R.string.included);
				addendum.setVisibility(View.VISIBLE);
			}
			else {
				cardPromoLabel.setVisibility(View.GONE);
				cardPromoValueLabel.setVisibility(View.GONE);
				addendum.setVisibility(View.GONE);
			}
		}
		else {
			cardPromoLabel.setVisibility(View.GONE);
			cardPromoValueLabel.setVisibility(View.GONE);
			addendum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case BaseActivity.REQUEST_PERMISSIONS:
				// Only the first result is checked: a denial shows the alert, and an empty result
				// array shows nothing.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					AlertFragmentHelper.showAlertDialog(getBaseActivity(), R.string.no_accounts_permission_message,R.string.krome_studio_title);
				}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			// If activity did not completed successfully, signin was cancelled.
			if (resultCode != Activity.RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			// Connects again unless a connection is already under way, whether the result was OK
			// or not.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == SIGN_IN_REQUEST) {
			moveToHome();
		}
		// super is called for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		try {
			// The response is parsed before any tracking, so a JSONException skips tracking,
			// registration and navigation alike.
			if (service.equals(SignInService.getServiceName())) {
				parseSignIn(response);

				// For example, a Google sign-in sends target set to loginType.name and action
				// "signin" under the event "Sign In(Up)".
				JSONObject params = Utils.jsonBuilder("target", loginType.name, "action", "signin");
				MixpanelHelper.trackEvent("Sign In(Up)", params);

				if (loginType == SignInService.AuthType.Google) {
					AnalyticsHelper.trackScreenview("Sign In - Google");
				}
				else if (loginType == SignInService.AuthType.Facebook) {
					AnalyticsHelper.trackScreenview("Sign In - Facebook");
				}
				else {
					AnalyticsHelper.trackScreenview("Sign In - Krome");
				}

				NanigansHelper.loginUser(loginType);
				FacebookTrackingHelper.loginUser(loginType);

			} else if (service.equals(SignUpService.getServiceName())) {
				parseSignUp(response);

				JSONObject params = Utils.jsonBuilder("target", loginType.name, "action", "signup");
				MixpanelHelper.trackEvent("Sign In(Up)", params);

				if (loginType == SignInService.AuthType.Google) {
					AnalyticsHelper.trackScreenview("Sign Up - Google");
				}
				else if (loginType == SignInService.AuthType.Facebook) {
					AnalyticsHelper.trackScreenview("Sign Up - Facebook");
				}
				else {
					AnalyticsHelper.trackScreenview("Sign Up - Krome");
				}

				NanigansHelper.registerUser(loginType);
				FacebookTrackingHelper.registerUser(loginType);
				// AdWords tracking runs only for sign-up, not for sign-in.
				AdWordsTrackingHelper.registerUser(getBaseActivity().getApplicationContext());

			}

			// Both sign-in and sign-up end here: the user is registered once and Main opens once.
			MixpanelHelper.registerUser();
			moveToHome();

		} catch (JSONException e) {
			// On a malformed response the User singleton is cleared and an error is shown; the
			// user stays on this screen.
			User.clearInstance();
			AlertFragmentHelper.showAlertDialog(getBaseActivity(), R.string.error_setup);
		}

		// super runs whether parsing succeeded or failed.
		super.onServiceExecuted(service, response);
	}

	@Override
	public void onServiceFailed(String service, VolleyError error) {
		// Status 422 on sign-up with a Google or Facebook login is retried as a sign-in with the
		// same token and user id; the sign-in response then goes through onServiceExecuted.
		if (service != null && service.equals(SignUpService.getServiceName())
				&& error != null && error.networkResponse != null && error.networkResponse.statusCode == 422
				&& (loginType == SignInService.AuthType.Google || loginType == SignInService.AuthType.Facebook)) {
			SignInService.executeRequest(this, loginType, socialAccessToken, socialUserId);

		} else {
			// Every other failure clears the user, saves the cleared state so it does not persist,
			// then defers to super.
			User.clearInstance();
			User.saveToPreferences(getBaseActivity());
			super.onServiceFailed(service, error);
		}
	}

	/**
	 * Only new JSONObject can throw; the opt calls fall back to 0, false or "unknown" for missing
	 * keys. Sign-up sets no name and resets purchases to 0.
	 */
	private void parseSignUp(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		Toast.makeText(getBaseActivity(), "Successfully logged in!", Toast.LENGTH_LONG).show();

		User user = User.getInstance();
		user.setId(json.optInt("userId"));
		user.setCreditsAvailable(json.optDouble("credits", 0));
		user.setPurchasesCount(0);

		Session.getInstance().setOrdersFlag(getBaseActivity(), json.optBoolean("hasOrders"));
		user.setHasOrders(json.optBoolean("hasOrders"));
		user.setUserType(json.optString("trackingType", "unknown"));

		User.saveToPreferences(getBaseActivity().getApplicationContext());
	}

	/**
	 * Unlike sign-up, sign-in also sets the name and last name and takes the purchase count from
	 * payCount, default 0.
	 */
	private void parseSignIn(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		Toast.makeText(getBaseActivity(), "Successfully logged in!", Toast.LENGTH_LONG).show();

		User user = User.getInstance();
		user.setId(json.optInt("userId"));
		user.setName(json.optString("name"));
		user.setLastName(json.optString("lastName"));
		user.setCreditsAvailable(json.optDouble("credits", 0));
		user.setPurchasesCount(json.optInt("payCount", 0));

		// hasOrders is stored both in the Session, which receives a context, and on the User.
		Session.getInstance().setOrdersFlag(getBaseActivity(), json.optBoolean("hasOrders"));
		user.setHasOrders(json.optBoolean("hasOrders"));
		user.setUserType(json.optString("trackingType", "unknown"));

		User.saveToPreferences(getBaseActivity().getApplicationContext());
	}

	@Override
	public BaseActivity getBaseActivity() {
		// Casts the host; a host that is not a BaseActivity would throw ClassCastException.
		return (BaseActivity) getActivity();
	}

	private void moveToHome() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// Finishing removes this screen, so Back from MainActivity does not return to it.
		getActivity().finish();
	}

	/**
	 * Unlike SlideshowFragment's task, this one alternates showNext and showPrevious without
	 * reordering the views, and schedules its successor itself after each switch.
	 */
	private class NextImageTask extends TimerTask {
		private void imageSwitch(final SlideShow.Slide slide) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nextInSecondView) {
						imageView2.setImageResource(slide.imageRes);
						viewSwitcher.showNext();
					}
					else {
						imageView1.setImageResource(slide.imageRes);
						viewSwitcher.showPrevious();
					}

					nextInSecondView = !nextInSecondView;
				}
			});
		}

		@Override
		public void run() {
			// A null slide stops the loop, since no further task is scheduled.
			SlideShow.Slide slide = slideshow.nextSlideContinous();
			if (slide != null && getActivity() != null) {
				imageSwitch(slide);
				// The next switch waits for this slide's duration; the delay counts from when the
				// swap is posted to the UI thread, not from when it runs.
				timer.schedule(new NextImageTask(), slide.durationMillis);
			}
		}
	}
}
