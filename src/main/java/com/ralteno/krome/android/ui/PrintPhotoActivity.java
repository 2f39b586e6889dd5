/*
 * Shows one photo with a row of print-partner tabs and hands the photo URL to the tapped partner's
 * app through IntentWithImageTask. A tap on any tab of an upgrade-flagged photo first opens an
 * upgrade dialog. Its right button requests an invoice, while any other answer replays the tap
 * with the check turned off. The invoice response fills the invoice and opens OrderSummaryActivity
 * for a result, which is forwarded to this screen's caller as this screen closes. The lastClick
 * field links the tab tap to the dialog's answer, and the invoice field links the request to the
 * summary.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.FacebookTrackingHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.utils.IntentWithImageTask;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GenerateInvoice;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class PrintPhotoActivity extends BaseActivity implements OnClickListener {

	private static final int SHARE_INTENT = 102;
	
	private static final int MAIL_INTENT = 101;

	/**
	 * Set from the intent extra, 0 when absent, and passed on to the order summary.
	 */
	private int orderId;
	
	private int photoId;
	
	/**
	 * Created in onCreate with type Upgrade. Its type is sent with the invoice request, and it is
	 * filled from the response before it goes to the summary.
	 */
	private Invoice invoice;
	
	private int folderId;
	
	/**
	 * When true, tab taps show the upgrade dialog and the options menu offers the purchase action.
	 */
	private boolean isUpgrade;
	
	private String photoUrl;
	
	/**
	 * Dialog id sent with the upgrade prompt. It comes back in the result's "id" extra and is
	 * matched in onActivityResult.
	 */
	private static final int DIALOG_REEDIT = 324;
	
	private View tabFreePrints;
	
	private View tabMailpix;
	
	private View tabShutterfly;
	
	private View tabSnapfish;
	
	private RelativeLayout tabWalgreens;
	
	/**
	 * The tab tapped most recently, kept so a non-upgrade answer in the dialog can replay that
	 * tap. It is null until the first tap.
	 */
	private View lastClick;
	
	/**
	 * Intent extra keys read in onCreate. Missing ints default to 0 and the upgrade flag to false.
	 */
	public final static String FOLDER_ID = "folderId";

	public final static String PHOTO_ID = "photoId";

	public final static String ORDER_ID = "orderId";

	public final static String PHOTO_URL = "photoUrl";
	
	public final static String IS_UPGRADE = "isUpgrade";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_print_image);

		AnalyticsHelper.trackScreenview("Print");

		orderId = getIntent().getIntExtra(ORDER_ID, 0);
		photoId = getIntent().getIntExtra(PHOTO_ID, 0);
		folderId = getIntent().getIntExtra(FOLDER_ID, 0);
		isUpgrade = getIntent().getBooleanExtra(IS_UPGRADE, false);

		// This URL is used for the image, the partner hand-off and the summary's picturePath. When
		// it is absent it is null.
		photoUrl = getIntent().getStringExtra(PHOTO_URL);
		invoice = new Invoice();
		invoice.setType(InvoiceType.Upgrade);

		final ImageView imgSelected = (ImageView) findViewById(R.id.image_selected);

		// Retry the load once if the first attempt fails
		Picasso.with(this).load(photoUrl).placeholder(R.drawable.placeholder).into(imgSelected, new Callback() {
			@Override
			public void onSuccess() {}

			@Override
			public void onError() {
				// The retry has no callback, so a failed load is tried at most twice.
				Picasso.with(PrintPhotoActivity.this).load(photoUrl).placeholder(R.drawable.placeholder).into(imgSelected);
			}
		});
		
		
		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected and acts as back.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The fields are typed as View but cast to RelativeLayout, so the layout's tab elements
		// must be RelativeLayouts or the casts throw.
		tabFreePrints = (RelativeLayout) findViewById(R.id.tab_freeprints);
		tabMailpix = (RelativeLayout) findViewById(R.id.tab_mailpix);
		tabShutterfly = (RelativeLayout) findViewById(R.id.tab_shutterfly);
		tabSnapfish = (RelativeLayout) findViewById(R.id.tab_snapfish);
		tabWalgreens = (RelativeLayout) findViewById(R.id.tab_walgreens);

		// This activity is the single listener for all tabs. gotoPrintApp tells them apart by view
		// id.
		tabFreePrints.setOnClickListener(this);
		tabMailpix.setOnClickListener(this);
		tabShutterfly.setOnClickListener(this);
		tabSnapfish.setOnClickListener(this);
		tabWalgreens.setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = false;
		
		// The flag is read again from the intent. Upgrade photos get the watermark menu with the
		// purchase action, and returning true displays it. Other photos get the base class's menu.
		isUpgrade = getIntent().getBooleanExtra(IS_UPGRADE, false);
		
		if(isUpgrade) {
			getMenuInflater().inflate(R.menu.watermark_menu, menu);
			res = true;
		} else {
			res = super.onCreateOptionsMenu(menu);
		}		
		
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();				
				break;
				
			case R.id.action_purchase: {
				AnalyticsHelper.trackScreenview("Print/Upgrade");

				JSONObject jsonObject = Utils.jsonBuilder("action", "upgrade", "source", "Print");				
				MixpanelHelper.trackEvent("View and Share Event", jsonObject);
				
				// Only starts the invoice request. The summary opens later, from
				// onServiceExecuted, once the response arrives.
				GenerateInvoice.executeRequest(this, invoice.getType());
				break;
			}

		}

		return true;
	}

	private void goToUpgrade() {
		Intent intent = new Intent(this, OrderSummaryActivity.class);
		// The summary receives literal key strings. The photo URL is passed as a parsed Uri, and
		// isUpgrade is fixed at true.
		intent.putExtra("orderReq", getString(R.string.upgrade_order_summary));
		intent.putExtra("folderId", folderId);
		intent.putExtra("picturePath", Uri.parse(photoUrl));
		intent.putExtra("orderId", orderId);
		intent.putExtra("pictureId", photoId);
		intent.putExtra("isUpgrade", true);
		intent.putExtra("INVOICE", invoice);

		// UPGRADE_INTENT is matched in onActivityResult. The summary's result is passed back to this
		// screen's caller and this screen closes.
		startActivityForResult(intent, UPGRADE_INTENT);
	}

	@Override
	public void onClick(View v) {
		// Remembers the tab before dispatching with the upgrade check turned on, so the dialog's
		// answer can replay it.
		lastClick = v;
		gotoPrintApp(v, true);
	}
	
	@SuppressWarnings("deprecation")
	private void gotoPrintApp(View v, boolean validateUpgrade) {
		switch (v.getId()) {
			case R.id.tab_freeprints: {

				// Every tab follows this pattern: a dialog when the check applies, otherwise a
				// screen view, a "Print" event with a partner property, two more tracking calls
				// and the hand-off to the partner's app package with the photo URL.
				if(isUpgrade && validateUpgrade) {
					showUpgradeDialog();
				} else {
					
					AnalyticsHelper.trackScreenview("Print/Freeprints");

					JSONObject jsonObject = Utils.jsonBuilder("partner", "Freeprints");					
					MixpanelHelper.trackEvent("Print", jsonObject);
					NanigansHelper.trackPrinting("FreePrints");
					FacebookTrackingHelper.trackPrinting("Freeprints");
					
					new IntentWithImageTask(this, "com.photoaffections.freeprints").execute(photoUrl);
				}
				
				break;
			}

			case R.id.tab_mailpix: {
				
				if(isUpgrade && validateUpgrade) {
					showUpgradeDialog();
				} else {
					AnalyticsHelper.trackScreenview("Print/MailPix");

					JSONObject jsonObject = Utils.jsonBuilder("partner", "Mailpix");					
					MixpanelHelper.trackEvent("Print", jsonObject);
					NanigansHelper.trackPrinting("MailPix");
					FacebookTrackingHelper.trackPrinting("Mailpix");
					
					new IntentWithImageTask(this, "com.photologica.GiftShopmp").execute(photoUrl);
				}
				
				break;
			}

			case R.id.tab_shutterfly: {
				
				if(isUpgrade && validateUpgrade) {
					showUpgradeDialog();
				} else {
					AnalyticsHelper.trackScreenview("Print/Shutterfly");

					JSONObject jsonObject = Utils.jsonBuilder("partner", "Shutterfly");					
					MixpanelHelper.trackEvent("Print", jsonObject);
					NanigansHelper.trackPrinting("Shutterfly");
					FacebookTrackingHelper.trackPrinting("Shutterfly");
					
					new IntentWithImageTask(this, "com.shutterfly").execute(photoUrl);
				}
									
				break;
			}

			case R.id.tab_snapfish: {

				if(isUpgrade && validateUpgrade) {
					showUpgradeDialog();
				} else {
					AnalyticsHelper.trackScreenview("Print/Snapfish");

					JSONObject jsonObject = Utils.jsonBuilder("partner", "Snapfish");
					MixpanelHelper.trackEvent("Print", jsonObject);
					NanigansHelper.trackPrinting("Snapfish");
					FacebookTrackingHelper.trackPrinting("Snapfish");
					
					new IntentWithImageTask(this, "com.snapfish.mobile").execute(photoUrl);
				}	
				
				break;
			}

			case R.id.tab_walgreens: {
				if(isUpgrade && validateUpgrade) {
					showUpgradeDialog();
				} else {
					AnalyticsHelper.trackScreenview("Print/Walgreens");

					JSONObject jsonObject = Utils.jsonBuilder("partner", "Walgreens");
					MixpanelHelper.trackEvent("Print", jsonObject);
					NanigansHelper.trackPrinting("Walgreens");
					FacebookTrackingHelper.trackPrinting("Walgreens");
					
					new IntentWithImageTask(this, "com.usablenet.mobile.walgreen").execute(photoUrl);					
				}
				
				break;
			}
		}
	}
	
	private void showUpgradeDialog() {
		// The dialog's answer comes back through onActivityResult under INFO_DIALOG_RESULT, with
		// DIALOG_REEDIT in its "id" extra.
		showDialog(this, DIALOG_REEDIT, R.string.please_upgrade_photo, 0, getString(R.string.print_upgrade_message), android.R.string.ok, R.string.upgrade, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == UPGRADE_INTENT) {
			// The summary's result code and data are forwarded unchanged to this screen's caller.
			setResult(resultCode, data);
			finish();
		} else if(requestCode == INFO_DIALOG_RESULT) {
			// A dialog result without data, or with a different id, is ignored.
			if(data != null) {
				int id = data.getIntExtra("id", 0);
				
				if(id == DIALOG_REEDIT) {
					// The right button requests the invoice. Any other result code, including a
					// cancel, replays the remembered tap without the upgrade check and so opens
					// the partner app.
					if(resultCode == InfoDialogActivity.RESULT_RIGHT_BTN) {
						GenerateInvoice.executeRequest(this, invoice.getType());						
					} else {
						if(lastClick != null) {
							gotoPrintApp(lastClick, false);
						}
					}					
				}					
			}
		}

		// The base class sees every result, after this screen's handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		super.onServiceExecuted(service, response);

		// Matched with contains rather than equals. The base class has already handled the
		// response before the invoice is filled and the summary opened.
		if (service.contains(GenerateInvoice.getServiceName())) {
			invoice.loadFromJSON(response);
			goToUpgrade();
		}
	}
}
