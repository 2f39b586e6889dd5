/*
 * Shows the confirmation screen after a new order or a re-edit and reports it to the analytics
 * helpers. onCreate reads the ORDER_ID, IS_REEDIT and IS_FIRSTORDER extras once. They pick the
 * title, the tracked "flow", which of two layout sections is visible and which banner image loads.
 * The buttons and the home menu item lead back into MainActivity (newsfeed or home) or to
 * SettingsActivity. A subscription response that reaches this screen is parsed into the user's
 * subscription before the base class handles it.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GetSubscriptionService;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class OrderConfirmationActivity extends BaseActivity {

	/**
	 * Intent extra key for the int order id. When it is missing, the id reads as 0, and "0" is
	 * both shown and tracked.
	 */
	public static final String ORDER_ID = "orderId";
	
	/**
	 * Determines if it is the first order of the current user.
	 */
	public static final String IS_FIRSTORDER = "IS_FIRSTORDER";
	
	/**
	 * Intent extra key choosing the re-edit flow. When it is absent, the screen behaves as a
	 * new-order confirmation.
	 */
	public static final String IS_REEDIT = "isReedit";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_order_confirmation);

		AnalyticsHelper.trackScreenview("Order Confirmation");

		ImageView imageView = (ImageView) findViewById(R.id.image_example);

		// Declared final so the anonymous click listener below can read it.
		final boolean isReedit = getIntent().getBooleanExtra(IS_REEDIT, false);

		findViewById(R.id.btn_examples).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				JSONObject jsonObject;
				// Both branches send the same "Newsfeed" event. Only the "source" value tells a
				// re-edit confirmation apart from an order confirmation.
				if(isReedit) {
					jsonObject = Utils.jsonBuilder("source", "Reedit Confirmation");
					MixpanelHelper.trackEvent("Newsfeed", jsonObject);
				} else {
					jsonObject = Utils.jsonBuilder("source", "Order Confirmation");
					MixpanelHelper.trackEvent("Newsfeed", jsonObject);
				}
				Intent intent = new Intent(OrderConfirmationActivity.this, MainActivity.class);
				intent.putExtra(MainActivity.SHOW_NEWSFEED, true);
				// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
				// activities above it are closed, this one included, instead of stacking another
				// copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		String orderId;
		// The order_your_id resource is a format string with one placeholder, filled with the id
		// as text. For example, extra 1234 inserts "1234".
		orderId = String.format(getString(R.string.order_your_id), String.valueOf(getIntent().getIntExtra(ORDER_ID, 0)));
		
		TextView textOrderId = (TextView) findViewById(R.id.text_order_id);
		textOrderId.setText(orderId);

		// Only the re-edit flow overrides the action bar title and product name. A new order keeps
		// the texts from the layout.
		if (isReedit) {
			getSupportActionBar().setTitle("Re-Edit Sent");

			TextView productName = (TextView) findViewById(R.id.text_product_name);
			productName.setText("Re-Edit Sent!");

			// Utils.jsonBuilder is given alternating key/value arguments, here transaction id and
			// flow.
			JSONObject jsonObject = Utils.jsonBuilder("transaction", String.valueOf(getIntent().getIntExtra(ORDER_ID, 0)),
				"flow", "reedit");
			
			MixpanelHelper.trackEvent("Confirmation Screen", jsonObject);
			MixpanelHelper.trackReedit();
		} else {		
			JSONObject jsonObject = Utils.jsonBuilder("transaction", String.valueOf(getIntent().getIntExtra(ORDER_ID, 0)),
				"flow", "new order");
			
			MixpanelHelper.trackEvent("Confirmation Screen", jsonObject);
		}

		boolean isFirstOrder = getIntent().getBooleanExtra(IS_FIRSTORDER, false);

		View knowSooner = findViewById(R.id.knowsooner_layout);
		View optionsUnlocked = findViewById(R.id.optionsunlocked_layout);

		// Exactly one of the two sections is visible. A first order shows the unlocked-options
		// section with a bundled banner. Later orders show the know-sooner section with the
		// example image URL held by the Session singleton.
		if (isFirstOrder) {
			knowSooner.setVisibility(View.GONE);
			optionsUnlocked.setVisibility(View.VISIBLE);

			Picasso.with(this).load(R.drawable.confirmation_freepaid_banner).into(imageView);
		} else {
			knowSooner.setVisibility(View.VISIBLE);
			optionsUnlocked.setVisibility(View.GONE);

			Picasso.with(this).load(Session.getInstance().getExampleImageUrl()).into(imageView);
		}

		String userEmail = User.getInstance().getEmail();

		// The user's email fills the format string. The result goes through Html.fromHtml so
		// markup in the string resource renders instead of showing as tags.
		String orderNotification = String.format(getString(R.string.order_notifications), userEmail);						
		TextView textViewProduct = (TextView) findViewById(R.id.textview_product);
		textViewProduct.setText(Html.fromHtml(orderNotification));
		
		TextView textGoSettings = (TextView) findViewById(R.id.text_go_settings);
		textGoSettings.setText(Html.fromHtml(getString(R.string.order_confirmation_go_settings_notifications)));
		
		textGoSettings.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				goToNotificationSettings();			}
			
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_confirmation_menu, menu);

		// The menu is inflated before delegating to the base class, whose return value decides
		// whether the menu is displayed.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item has a branch. The method returns true for every item, so any
		// selection counts as consumed and the base class never sees it.
		switch (item.getItemId()) {
			case R.id.action_home: {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra(MainActivity.SHOW_HOME, true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}

		return true;
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		// Only the subscription service's response is parsed here. Every response, this one
		// included, is then passed on to the base class.
		if (service.equals(GetSubscriptionService.getServiceName())) {
			User.getInstance().getSubscription().loadFromJSON(response);
		}

		super.onServiceExecuted(service, response);
	}

	@Override
	public void onServiceFailed(String service, VolleyError error) {
		super.onServiceFailed(service, error);
	}
	
	private void goToNotificationSettings(){
		
		Intent intent = new Intent(this, SettingsActivity.class);
		// Clear-top means that if SettingsActivity is already in the task, the screens above it
		// are closed rather than a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
}
