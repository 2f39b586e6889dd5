/*
 * Collects a star rating and a comment for one photo, and can download that photo at the same
 * time. If no download is requested, submitting a rating or tapping Later just closes the screen.
 * With a download, the share screen must wait for two events, the user finishing and the download
 * ending. The downloaded and clicked flags record whichever happens first, so the second one opens
 * SharePhotoActivity. A failed download counts as ended.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.ImageDownloaderTask;
import com.ralteno.krome.android.webservices.RatePhotoService;

public class RatePhotoActivity extends BaseActivity implements ImageDownloaderTask.ImageDownloadListener {
	public static final String PHOTO_URL = "photoUrl";

	public static final String PHOTO_ID = "photoID";
	public static final String ORDER_ID = "orderID";
	/**
	 * Intent extra key. When it is false or absent, the progress section is hidden and no download
	 * starts.
	 */
	public static final String SHOULD_DOWNLOAD = "shouldDownload";

	private int orderId;
	private int photoId;
	private boolean shouldDownload;
	private String photoUrl;
	/**
	 * Set when the download ends, whether it succeeded or failed, before the user has finished.
	 */
	private boolean downloaded = false;
	/**
	 * Set when the user finishes before the download ends.
	 */
	private boolean clicked = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_rate_photo);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Exists from API 11 on. It stops a touch outside the window from closing the screen.
			setFinishOnTouchOutside(false);
		}

		orderId = getIntent().getIntExtra(ORDER_ID, 0);
		photoId = getIntent().getIntExtra(PHOTO_ID, 0);
		shouldDownload = getIntent().getBooleanExtra(SHOULD_DOWNLOAD, false);
		photoUrl = getIntent().getStringExtra(PHOTO_URL);

		final EditText editComments = (EditText) findViewById(R.id.edit_comments);
		final RatingBar rating = (RatingBar) findViewById(R.id.rating_krome);
		Button buttonRate = (Button) findViewById(R.id.btn_rate);
		Button buttonLater = (Button) findViewById(R.id.btn_later);
		View layoutProgress = findViewById(R.id.layout_progress);

		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_download);

		if (!shouldDownload) {
			layoutProgress.setVisibility(View.GONE);
		} else {
			ImageDownloaderTask task = new ImageDownloaderTask(progress, this);
			task.execute(photoUrl);
		}

		buttonRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The float rating is truncated. For example, 2.5 stars sends 2, and anything
				// below 1 becomes 0 and is rejected with an alert.
				int stars = (int)rating.getRating();
				if (stars > 0) {
					// Only the photo id is sent with the rating. The order id is used only for the
					// share screen.
					RatePhotoService.executeRequest(RatePhotoActivity.this, stars, photoId, editComments.getText().toString());
				} else{
					AlertFragmentHelper.showAlertDialog(RatePhotoActivity.this, "You can't rate an order with 0 stars", "Oops");
				}
			}
		});

		buttonLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same rule as after a successful rating, so Later and Rate end in the
				// same place.
				if (!shouldDownload) {
					finish();
				} else {
					if (downloaded) {
						goToShare();
					} else {
						clicked = true;
					}
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Shows the keyboard when the window takes focus, ready for the comment field.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		// Runs for any service response reaching this screen. The only request this file starts is
		// the rating.
		super.onServiceExecuted(service, response);

		AnalyticsHelper.trackScreenview("Rate Photo");
		MixpanelHelper.trackEvent("Rate Photo");

		Toast.makeText(this, R.string.thanks_feedback, Toast.LENGTH_SHORT).show();

		if (!shouldDownload) {
			finish();
		} else {
			if (downloaded) {
				goToShare();
			} else {
				clicked = true;
			}
		}
	}

	@Override
	public void onImageDownloaded() {
		Toast.makeText(this, R.string.image_donwloaded, Toast.LENGTH_SHORT).show();

		AnalyticsHelper.trackEvent("ui_action", "confirmation_dialog", "Download");

		TextView textDownload = (TextView) findViewById(R.id.text_title_download);
		textDownload.setText(R.string.download_complete);

		// Example: if the user taps Later first, clicked is already true, so the share screen
		// opens here. If the download ends first, downloaded is set and the later tap opens it.
		if (clicked) {
			goToShare();
		} else {
			downloaded = true;
		}
	}

	@Override
	public void onImageDownloadError() {
		Toast.makeText(this, R.string.image_not_downloaded, Toast.LENGTH_SHORT).show();

		// A failed download takes the same path as success, so the share screen still opens, after
		// the error toast.
		if (clicked) {
			goToShare();
		} else {
			downloaded = true;
		}
	}

	private void goToShare() {
		Intent intent = new Intent(this, SharePhotoActivity.class);
		intent.putExtra(SharePhotoActivity.ORDER_ID, orderId);
		intent.putExtra(SharePhotoActivity.PHOTO_ID, photoId);
		intent.putExtra(SharePhotoActivity.PHOTO_URL, photoUrl);
		startActivity(intent);
		// Finishing means back from the share screen does not return here.
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hide the keyboard when the user touches outside the dialog
		if (ev.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null) {
			Rect dialogBounds = new Rect();
			// The decor view's hit rectangle is compared with the event's coordinates to tell
			// whether the touch landed outside the window.
			getWindow().getDecorView().getHitRect(dialogBounds);

			if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		// The event is always passed on, so hiding the keyboard does not block normal touch
		// handling.
		return super.dispatchTouchEvent(ev);
	}

}
