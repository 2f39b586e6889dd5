/*
 * Lets the user share one photo, given by intent extras, to the app's newsfeed, Facebook,
 * Instagram, email or any app that takes an image, and offers a paid upgrade from the action bar.
 * Each share tab records tracking events and sets the kromeShared and fbShared flags. The newsfeed
 * tab then opens the message panel; the other tabs start ShareDownloadTask, which saves the
 * full-resolution image to the shared Pictures folder and opens the chosen target. A returning
 * share, photoShared or the newsfeed Send button requests a reward, and onServiceExecuted adds the
 * returned credits and thanks the user, using the flags to pick wording and tracking. The upgrade
 * item requests an invoice, whose reply fills the invoice and opens the order summary.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.FacebookTrackingHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.ui.widgets.AnimatedLayout;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GenerateInvoice;
import com.ralteno.krome.android.webservices.RewardService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePhotoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys read in onCreate: PHOTO_URL feeds the preview and the upgrade screen,
	 * while PHOTO_FULL_URL is the address every download task fetches.
	 */
	public static final String PHOTO_URL = "photoUrl";
	public static final String PHOTO_FULL_URL = "fullResUrl";
	public static final String FOLDER_ID = "folderId";
	public static final String PHOTO_ID = "photoId";
	public static final String ORDER_ID = "orderId";
	public static final String IS_UPGRADE = "isUpgrade";
	/**
	 * Request codes that let onActivityResult tell the generic or Instagram share apart from the
	 * mail chooser when asking for the reward.
	 */
	private static final int SHARE_INTENT = 8834;
	private static final int MAIL_INTENT = 8833;

	/**
	 * Read from the intent in onCreate and again in onCreateOptionsMenu; it only decides whether
	 * the purchase menu item appears.
	 */
	private boolean isUpgrade;

	private int folderId;
	private int photoId;
	private int orderId;
	private String photoUrl, photoFullResUrl;

	private View tabKrome, tabFacebook, tabMail, tabMore, tabInstagram;

	/**
	 * The options panel holding the tabs and the details panel holding the newsfeed message box
	 * are shown one at a time by toggleShareDetails, and showingLayout records which one is
	 * visible so Back and a finished share can return to the options.
	 */
	private AnimatedLayout layoutOptions;
	private AnimatedLayout layoutDetails;
	/**
	 * Created in onCreate with only its type set; the GenerateInvoice reply fills the rest before
	 * goToUpgrade passes it on.
	 */
	private Invoice invoice;
	private boolean showingLayout;
	/**
	 * Text sent with Facebook and Instagram shares. Each ShareDownloadTask constructor overwrites
	 * it, to empty unless a message is given, so it always belongs to the most recently created
	 * task.
	 */
	private String message;
	/**
	 * Uri of the last file downloaded for a Facebook or Instagram share.
	 */
	private Uri result;
	/**
	 * Set by the tab clicks and the newsfeed Send button so that onServiceExecuted knows which
	 * kind of share a reward reply belongs to; the tabs never leave both true.
	 */
	private boolean kromeShared;
	private boolean fbShared;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_share_image);
		// GA screenview
		AnalyticsHelper.trackScreenview("Share");

		showingLayout = false;

		// Init properties
		orderId = getIntent().getIntExtra(ORDER_ID, 0);
		photoId = getIntent().getIntExtra(PHOTO_ID, 0);
		folderId = getIntent().getIntExtra(FOLDER_ID, 0);
		isUpgrade = getIntent().getBooleanExtra(IS_UPGRADE, false);
		photoUrl = getIntent().getStringExtra(PHOTO_URL);
		photoFullResUrl = getIntent().getStringExtra(PHOTO_FULL_URL);

		invoice = new Invoice();
		invoice.setType(InvoiceType.Upgrade);

		ImageView imgSelected = (ImageView) findViewById(R.id.image_selected);
		Picasso.with(this).load(photoUrl).placeholder(R.drawable.placeholder)
				.into(imgSelected);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Init tabs

		tabFacebook = findViewById(R.id.tab_fb);
		tabKrome = findViewById(R.id.tab_krome);
		tabMail = findViewById(R.id.tab_mail);
		tabMore = findViewById(R.id.tab_more);
		tabInstagram = findViewById(R.id.tab_instagram);
		tabFacebook.setOnClickListener(this);
		tabKrome.setOnClickListener(this);
		tabMail.setOnClickListener(this);
		tabMore.setOnClickListener(this);
		tabInstagram.setOnClickListener(this);

		layoutOptions = (AnimatedLayout) findViewById(R.id.layout_share_options);
		layoutDetails = (AnimatedLayout) findViewById(R.id.layout_share_details);

		// The same two animation objects serve both panels.
		Animation animationSlideUp = AnimationUtils.loadAnimation(this,
				R.anim.slideup);
		Animation animationSlideDown = AnimationUtils.loadAnimation(this,
				R.anim.slidedown);
		layoutOptions.setInAnimation(animationSlideUp);
		layoutOptions.setOutAnimation(animationSlideDown);

		layoutDetails.setInAnimation(animationSlideUp);
		layoutDetails.setOutAnimation(animationSlideDown);

		kromeShared = false;
		fbShared = false;

		// A positive limit is written into both reward texts through String.format; a limit of
		// zero or less hides the reward banner with INVISIBLE, so it still takes up its space.
		int rewardLimit = Session.getInstance().getRewardSharingLimit();
		if (rewardLimit > 0) {
			String rewardLimitString = String.format(
					getString(R.string.reward_limit_free), rewardLimit);
			((TextView) findViewById(R.id.reward_limit))
					.setText(rewardLimitString);
			String encouragementString = String.format(
					getString(R.string.reward_encouragement), rewardLimit);
			((TextView) findViewById(R.id.reward_encouragement))
					.setText(encouragementString);
		} else {
			findViewById(R.id.layout_share).setVisibility(View.INVISIBLE);
		}
	}

	// Initialize purchase menu
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Reads the extra again instead of using the field; only upgrade photos get the purchase
		// item, and all others fall back to the base class menu.
		isUpgrade = getIntent().getBooleanExtra(IS_UPGRADE, false);

		// If watermarked photo shows menu item
		if (isUpgrade) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.watermark_menu, menu);
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ones, so the base class never handles a
		// selection.
		switch (item.getItemId()) {
		// Calls purchase on 'Purchase photo' menu option click
		case R.id.action_purchase:

			// GA screenview
			AnalyticsHelper.trackScreenview("Share/Upgrade");

			// Sending Mixpanel tracking event

			JSONObject params = Utils.jsonBuilder("action", "upgrade", "source",
					"Share");
			MixpanelHelper.trackEvent("View and Share Event", params);

			// Only starts the invoice request; the upgrade screen opens later, when
			// onServiceExecuted receives the reply.
			GenerateInvoice.executeRequest(this, invoice.getType());

			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the message panel and restores the title; only from the options panel
		// does it leave the activity.
		if (showingLayout) {
			toggleShareDetails(false);
			getSupportActionBar().setTitle("Share");
		} else {
			super.onBackPressed();
		}
	}

	// Run Purchase Order activity
	private void goToUpgrade() {
		// UPGRADE_INTENT is matched in onActivityResult, which passes the order result back to
		// the caller and finishes.
		Intent intent = new Intent(this, OrderSummaryActivity.class);
		// photoUrl travels parsed as a Uri under picturePath, and the invoice must already hold
		// the GenerateInvoice data at this point.
		intent.putExtra("orderReq", getString(R.string.upgrade_order_summary));
		intent.putExtra(FOLDER_ID, folderId);
		intent.putExtra("picturePath", Uri.parse(photoUrl));
		intent.putExtra(ORDER_ID, orderId);
		intent.putExtra("pictureId", photoId);
		intent.putExtra(IS_UPGRADE, true);
		intent.putExtra("INVOICE", invoice);
		startActivityForResult(intent, UPGRADE_INTENT);
	}

	/**
	 * Called right after toggleShareDetails(true), which has already cleared the message box.
	 * Setting the listener again on each call replaces the earlier one, so reopening the panel
	 * does not stack requests.
	 */
	private void showKromeDetails() {
		getSupportActionBar().setTitle("Share on Krome");

		final EditText editMessage = (EditText) findViewById(R.id.edit_share_message);
		TextView text = (TextView) findViewById(R.id.text_share_message);
		text.setText("Share your photo, then we'll post the before/after on the Krome Newsfeed");

		findViewById(R.id.btn_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						kromeShared = true;
						// Reward type 0 carries the typed message, unlike the type 1 with empty
						// text used for outside shares; onServiceExecuted handles the reply and
						// closes this panel.
						RewardService.executeRequest(SharePhotoActivity.this,
								photoId, orderId, 0, editMessage.getText()
										.toString());
					}
				});
	}

	/**
	 * Clears the message box on every switch, so text typed before Back or a completed share is
	 * dropped.
	 */
	private void toggleShareDetails(boolean showDetails) {
		((EditText) findViewById(R.id.edit_share_message)).setText("");
		showingLayout = showDetails;
		layoutOptions.setVisibility(showDetails ? View.GONE : View.VISIBLE);
		layoutDetails.setVisibility(showDetails ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each tab sets both flags for its own target before tracking, so a later reward reply is
		// read against the latest tab. Only the newsfeed tab stays on this screen; the others
		// download the full-resolution photo first.
		switch (v.getId()) {
		case R.id.tab_more:

			kromeShared = false;
			fbShared = false;

			AnalyticsHelper.trackScreenview("Share/More_Intention");

			// Sending Mixpanel tracking event
			JSONObject params = Utils.jsonBuilder("target", "More");
			MixpanelHelper.trackEvent("Share Intention", params);

			// Tracking share for Nanigans
			NanigansHelper.trackSharing("More");

			FacebookTrackingHelper.trackSharing("More");

			new ShareDownloadTask(ShareDownloadTask.MODE_SHARE_ANYTHING)
					.execute(photoFullResUrl);
			break;

		case R.id.tab_krome:
			kromeShared = true;
			fbShared = false;
			// GA screenview
			AnalyticsHelper.trackScreenview("Share/Krome_Intention");

			// Sending Mixpanel tracking event
			JSONObject kromeParam = Utils.jsonBuilder("target", "Krome");
			MixpanelHelper.trackEvent("Share Intention", kromeParam);

			// Tracking share for Nanigans
			NanigansHelper.trackSharing("KromeNewsFeed");

			FacebookTrackingHelper.trackSharing("Krome");

			toggleShareDetails(true);
			showKromeDetails();

			break;
		case R.id.tab_fb:
			kromeShared = false;
			fbShared = true;

			// GA screenview
			AnalyticsHelper.trackScreenview("Share/Facebook_Intention");

			// Sending Mixpanel tracking event
			JSONObject fbParams = Utils.jsonBuilder("target", "Facebook");
			MixpanelHelper.trackEvent("Share Intention", fbParams);

			// Tracking share for Nanigans
			NanigansHelper.trackSharing("Facebook");

			FacebookTrackingHelper.trackSharing("Facebook");

			// The Facebook task is the only one built with a message, here an empty one.
			new ShareDownloadTask(ShareDownloadTask.MODE_SHARE_FB, "")
					.execute(photoFullResUrl);

			break;
		case R.id.tab_instagram:

			kromeShared = false;
			fbShared = false;

			AnalyticsHelper.trackScreenview("Share/More_Intention");

			// Sending Mixpanel tracking event
			JSONObject instagramParams = Utils.jsonBuilder("target",
					"Instagram");
			MixpanelHelper.trackEvent("Share Intention", instagramParams);

			// Tracking share for Nanigans
			NanigansHelper.trackSharing("Instagram");

			FacebookTrackingHelper.trackSharing("Instagram");

			new ShareDownloadTask(ShareDownloadTask.MODE_SHARE_INSTAGRAM)
					.execute(photoFullResUrl);
			break;
		case R.id.tab_mail:

			kromeShared = false;
			fbShared = false;

			AnalyticsHelper.trackScreenview("Share/Email_Intention");

			// Sending Mixpanel tracking event
			JSONObject paramsEmail = Utils.jsonBuilder("target", "Email");
			MixpanelHelper.trackEvent("Share Intention", paramsEmail);

			// Tracking share for Nanigans
			NanigansHelper.trackSharing("Email");

			FacebookTrackingHelper.trackSharing("Email");

			new ShareDownloadTask(ShareDownloadTask.MODE_SHARE_EMAIL)
					.execute(photoFullResUrl);

			break;
		default:
			break;
		}
	}

	/**
	 * Saves the photo at the given URL into Pictures/Krome Photos and returns a file Uri, or null
	 * on any exception. onPostExecute then opens the share target chosen by the mode, or on null
	 * tells that the image could not be downloaded.
	 */
	private class ShareDownloadTask extends AsyncTask<String, Void, Uri> {
		/**
		 * Compared by value in onPostExecute to pick the share target after the download.
		 */
		private static final int MODE_SHARE_FB = 0x3;
		private static final int MODE_SHARE_ANYTHING = 0x2;
		private static final int MODE_SHARE_INSTAGRAM = 0x4;
		private static final int MODE_SHARE_EMAIL = 0x1;

		private int action;

		/**
		 * Both constructors write the outer message field, not a field of the task, and they do it
		 * before the task runs.
		 */
		public ShareDownloadTask(int action) {
			this.action = action;
			message = "";
		}

		public ShareDownloadTask(int action, String msg) {
			this.action = action;
			message = msg;
		}

		@Override
		protected void onPreExecute() {
			// onPostExecute dismisses this dialog itself only when the download failed, and
			// shareOnInstagram dismisses it when no Instagram app is found.
			showProgressDialog();
			super.onPreExecute();

		}

		@Override
		protected Uri doInBackground(String... params) {

			Uri path = null;
			try {
				// Download file from url
				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.connect();
				// The file name comes from the KP-File response header, and getName keeps only its
				// last path part, so a header of a/b/photo.jpg is written as photo.jpg inside the
				// Krome Photos folder.
				String filename = con.getHeaderField("KP-File");
				if (filename != null) {
					filename = new File(filename).getName();
				}
				File mediaStorageDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

				File outDir = new File(mediaStorageDir.getAbsolutePath()
						+ "/Krome Photos");
				// The result of mkdirs is ignored; if the folder cannot be made, opening the
				// output stream throws, and the catch turns that into null.
				outDir.mkdirs();
				File outFile = new File(outDir.getAbsolutePath() + "/"
						+ filename);
				// Adds a counter before the extension (at the end of a name without one) until the
				// name is free, for example photo.jpg, then photo(1).jpg, then photo(2).jpg. Each try
				// starts again from the header name, so counters never pile up.
				String name = String.valueOf(filename);
				// dot is the last dot, or the name length when there is none, which makes
				// substring(dot) empty. For photo.jpg, dot is 5, so the first free try is
				// photo(1).jpg.
				int dot = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
				int i = 1;
				while (outFile.exists()) {
					mediaStorageDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

					outDir = new File(mediaStorageDir.getAbsolutePath()
							+ "/Krome Photos");
					outFile = new File(
							outDir.getAbsolutePath()
							+ "/"
							+ name.substring(0, dot)
							+ "(" + i + ")"
							+ name.substring(dot));
					++i;
				}
				// The file is created before the body is read, so a copy that fails partway leaves
				// its file behind, and later downloads of the same name get a counter.
				FileOutputStream fos = new FileOutputStream(outFile);
				InputStream is = null;
				try {
					is = con.getInputStream();
					// Copies in 1 KB chunks until read signals the end of the stream.
					byte[] b = new byte[1024];
					int len;
					while ((len = is.read(b)) > 0) {
						fos.write(b, 0, len);
					}
				} finally {
					// Closes both streams and disconnects even when the copy fails, and the
					// exception still reaches the outer catch.
					fos.close();
					if (is != null) {
						is.close();
					}
					con.disconnect();
				}

				// A file Uri of the saved copy, which the receiving app gets as EXTRA_STREAM.
				path = Uri.fromFile(outFile);
			} catch (Exception e) {
				// Any failure, such as a bad URL, a network error or a storage error, yields null,
				// which onPostExecute reports to the user.
				e.printStackTrace();
				path = null;
			}
			return path;
		}

		@Override
		protected void onPostExecute(Uri path) {
			if (path == null) {
				// Nothing was downloaded, so there is nothing to share.
				dismissProgressDialog();
				AlertFragmentHelper.showAlertDialog(SharePhotoActivity.this, R.string.image_not_downloaded);
			} else if (action == ShareDownloadTask.MODE_SHARE_EMAIL) {
				// Mail chooser with a fixed subject and HTML body text; its request code drives
				// the reward in onActivityResult.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml("<br/><br/> Download the Krome Studio App for <a href='https://itunes.apple.com/us/app/krome-custom-retouch/id845292218?ls=1&mt=8'>iPhone</a> and  <a href='https://play.google.com/store/apps/details?id=com.ralteno.krome.android'>Android</a>. Or go to <a href='http://photostudio.example'>photostudio.example</a> and get started."));
				email.putExtra(Intent.EXTRA_SUBJECT,
						"Check out my Krome Studio designed photo");
				email.putExtra(Intent.EXTRA_STREAM, path);
				startActivityForResult(
						Intent.createChooser(email, "Send mail..."), MAIL_INTENT);
			} else if (action == ShareDownloadTask.MODE_SHARE_ANYTHING) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						"Designed for me by Krome Studio");
				shareIntent.putExtra(Intent.EXTRA_STREAM, path);
				startActivityForResult(
						Intent.createChooser(shareIntent, "Share image..."),
						SHARE_INTENT);
			} else if (action == ShareDownloadTask.MODE_SHARE_FB) {
				// Facebook and Instagram keep the Uri in result; shareOnFb receives the Uri, the
				// full-resolution URL and the message set by this task's constructor.
				result = path;
				shareOnFb(path, photoFullResUrl, message);
			} else if (action == ShareDownloadTask.MODE_SHARE_INSTAGRAM) {
				result = path;
				shareOnInstagram(result);
			}
			super.onPostExecute(path);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mail, generic share and Facebook share all trigger the same reward request.
		if (requestCode == MAIL_INTENT) {
			RewardService.executeRequest(this, photoId, orderId, 1, "");
		} else if (requestCode == SHARE_INTENT) {
			RewardService.executeRequest(this, photoId, orderId, 1, "");
		} else if (requestCode == FB_SHARE) {
			RewardService.executeRequest(this, photoId, orderId, 1, "");

		} else if (requestCode == UPGRADE_INTENT) {
			setResult(resultCode, data);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceExecuted(String serviceName, String response) {

		// In a reward reply, credits defaults to 0 when absent. A positive amount is shown with
		// two decimals, so 1.5 becomes $1.50, while zero hides the reward banner.
		if (serviceName.equals(RewardService.getServiceName())) {

			try {
				JSONObject jres = new JSONObject(response);
				double credits = jres.optDouble("credits", 0);

				String message = "Your photo has been shared";

				if (credits > 0) {
					message = "$" + String.format("%.2f", credits)
							+ " have been added to your account";
				} else {

					findViewById(R.id.layout_share).setVisibility(
							View.INVISIBLE);
				}

				// The flags from the last tab decide which share event is recorded; a newsfeed
				// share also replaces the message and closes the message panel if it is open.
				if (fbShared) {
					// GA screenview
					AnalyticsHelper.trackScreenview("Share/Facebook");

					// Sending Mixpanel tracking event
					JSONObject fbParams = Utils.jsonBuilder("target",
							"Facebook");
					MixpanelHelper.trackEvent("Share", fbParams);
				}

				if (kromeShared) {
					// GA screenview
					AnalyticsHelper.trackScreenview("Share/Krome");

					// Sending Mixpanel tracking event
					JSONObject kromeParam = Utils.jsonBuilder("target",
							"Krome");
					MixpanelHelper.trackEvent("Share", kromeParam);
					if (credits > 0) {
						message = "$"
								+ String.format("%.2f", credits)
								+ " in free credit added. \n\n We'll notify you when your photo will be posted.";
					} else {

						message = "We'll notify you when your photo will be posted.";
					}

					if (showingLayout) {
						toggleShareDetails(false);
						getSupportActionBar().setTitle("Share");
					}
				}
				// The credits are added to the user's balance even when they are zero, and the
				// thank-you dialog follows in both cases.
				User.getInstance().setCreditsAvailable(
						User.getInstance().getCreditsAvailable() + credits);
				AlertFragmentHelper.showAlertDialog(this, message,
						"Thank you for sharing!");
			} catch (JSONException e) {
				// A reply that is not JSON is only logged: no credits are added and no dialog
				// appears.
				e.printStackTrace();
			}
		} else if (serviceName.contains(GenerateInvoice.getServiceName())) {
			// Matched with contains rather than equals; the reply has to fill the invoice before
			// goToUpgrade sends it to the order summary.
			invoice.loadFromJSON(response);
			goToUpgrade();
		}

		super.onServiceExecuted(serviceName, response);
	}

	@Override
	protected void photoShared() {
		// A share reported through this hook also requests the type 1 reward with no message and
		// returns to the options panel.
		RewardService.executeRequest(this, photoId, orderId, 1, "");

		if (showingLayout) {
			toggleShareDetails(false);
			getSupportActionBar().setTitle("Share");
		}
		super.photoShared();
	}

	private void shareOnInstagram(Uri result) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		// Uses the activity's message field, as set by the task that downloaded the file.
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Check out my Krome Studio designed photo");
		shareIntent.putExtra(Intent.EXTRA_STREAM, result);
		boolean found = false;

		// gets the list of activities that can handle the share intent
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				shareIntent, 0);
		// Takes the first handler whose package starts with com.instagram.android and sends the
		// intent straight to it, with no chooser. If none is found, the progress dialog is closed
		// and the store page for that package opens instead.
		for (ResolveInfo info : resInfo) {
			if (info.activityInfo.packageName.toLowerCase().startsWith(
					"com.instagram.android")) {
				shareIntent.setPackage(info.activityInfo.packageName);
				found = true;
				break;
			}
		}
		if (found) {
			startActivityForResult(shareIntent, SHARE_INTENT);
		} else {
			dismissProgressDialog();
			Utils.openMarketFor("com.instagram.android");
		}
	}
}
