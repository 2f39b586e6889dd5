/*
 * Confirms a subscription: stores the plan key from the intent on the shared user, then either
 * returns to the main screen with its home flag set, or opens the camera or gallery picker and
 * returns home once a photo has been picked.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.utils.GalleryHelper;

public class SubscriptionConfirmationActivity extends BaseActivity {

	public static final String PLAN_KEY = "PLAN_KEY";

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.activity_subscription_confirmation);

		// GA screenview
		AnalyticsHelper.trackScreenview("Subscription Confirmation");

		String key = getIntent().getStringExtra(PLAN_KEY);
		// A missing extra stores null as the plan key.
		User.getInstance().setSubscriptionPlanKey(key);

		findViewById(R.id.btn_got_it).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goHome(MainActivity.SHOW_HOME);

					}
				});

		findViewById(R.id.btn_try_now).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GalleryHelper.openGalleryWithCamera(
								SubscriptionConfirmationActivity.this,
								R.string.title_chooser); // Pick from Camera or
															// Gallery
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful photo pick goes home; a cancelled pick stays here.
		if (resultCode == RESULT_OK && requestCode == GalleryHelper.SELECT_PICTURE) {
			goHome(MainActivity.SHOW_HOME);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * action names the boolean extra that is set to true. With CLEAR_TOP, a MainActivity already
	 * in the back stack is reused, and the activities above it, this one included, are closed.
	 */
	private void goHome(String action) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(action, true);

		// Allow to "return" to home even after launching
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}
}
