/*
 * Shows one order's edited photo over its original and cross-fades between them with two toggles,
 * with footer tabs for download, editor message, re-edit, rate and print. The order comes from an
 * ORDER_ID intent extra, which triggers a detail request whose response in onServiceExecuted calls
 * displayUI. Without that extra it comes from OrdersManager's selected order and displays at once.
 * Upgrading runs as a chain: a GenerateInvoice request, then onServiceExecuted fills the invoice,
 * goToUpgrade opens the summary screen, and onActivityResult with UPGRADE_INTENT clears the
 * watermark and redraws. The fields order, invoice, imageFaded and isFullScreen are shared by the
 * listeners and callbacks.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.Invoice;
import com.ralteno.krome.android.entities.InvoiceType;
import com.ralteno.krome.android.entities.Order;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.DownloadPhotoActivity;
import com.ralteno.krome.android.ui.ImageTagActivity;
import com.ralteno.krome.android.ui.InfoDialogActivity;
import com.ralteno.krome.android.ui.OrderSummaryActivity;
import com.ralteno.krome.android.ui.PrintPhotoActivity;
import com.ralteno.krome.android.ui.RatePhotoActivity;
import com.ralteno.krome.android.ui.SharePhotoActivity;
import com.ralteno.krome.android.ui.widgets.AnimatedLayout;
import com.ralteno.krome.android.ui.widgets.TouchImageView;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.GenerateInvoice;
import com.ralteno.krome.android.webservices.GetOrderDetailService;
import com.ralteno.krome.android.webservices.MessageReadService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class BeforeAfterFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Ids passed to showDialog and read back from the "id" extra in onActivityResult to tell which
	 * info dialog answered, so the three values must stay distinct.
	 */
	private static final int DIALOG_MESSAGE = 123;
	private static final int DIALOG_REEDIT = 124;
	private static final int DIALOG_CHECK_REEDIT = 125;

	private TouchImageView imgBefore;
	private TouchImageView imgAfter;
	private ToggleButton btnBefore;
	private ToggleButton btnAfter;

	/**
	 * Set in onViewCreated and replaced after the detail response is parsed; most methods
	 * dereference it without a null check.
	 */
	private Order order;
	/**
	 * Created in onViewCreated with the Upgrade type, then filled from the GenerateInvoice
	 * response before being handed to the order summary screen.
	 */
	private Invoice invoice;
	/**
	 * Kept so onActivityResult can rebuild the menu after an upgrade.
	 */
	private Menu mMenu;
	private TextView badgeWarning;
	RelativeLayout tabDownload, tabMessage, tabReedit, tabRate;
	private RelativeLayout tabPrint;

	private AnimatedLayout footer;
	/**
	 * The default read for this key is true, so the tutorial appears on the first visit and the
	 * key is then saved as false.
	 */
	private final static String PREF_TUTORIAL_SHOWN = "PREF_TUTORIAL_SHOWN";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without this call the options menu callbacks below are not delivered to the fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_before_after, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Watermarked orders get the menu that offers purchase and the others get the share menu;
		// with no selected order the menu stays empty.
		mMenu = menu;
		Order selectedOrder = OrdersManager.getInstance().getSelectedOrder();
		if (selectedOrder != null) {
			if (selectedOrder.isWatermark()) {
				inflater.inflate(R.menu.watermark_menu, menu);
			}else{
				inflater.inflate(R.menu.share_menu, menu);
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Rebuilds from this fragment's own order so a watermark change after an upgrade swaps the
		// menu; clearing first prevents duplicated items.
		if (order != null){
			menu.clear();
			if (order.isWatermark()) {
				getActivity().getMenuInflater().inflate(R.menu.watermark_menu, menu);
			}else{
				getActivity().getMenuInflater().inflate(R.menu.share_menu, menu);

			}
		}
		super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case R.id.action_share:
			share();
			break;
		case R.id.action_purchase:
			AnalyticsHelper.trackScreenview("View and Share/Upgrade");
			JSONObject params = Utils.jsonBuilder("action", "upgrade", "source", "View and Share");
			MixpanelHelper.trackEvent("View and Share Event", params);

			// Only starts the invoice request; the response arrives in onServiceExecuted, which
			// opens the upgrade screen.
			GenerateInvoice.executeRequest(this, invoice.getType());
			break;
		default:
			break;
		}
		// Reports every item as handled, unknown ones included.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imgBefore = (TouchImageView) view.findViewById(R.id.image_before);
		imgAfter = (TouchImageView) view.findViewById(R.id.image_after);
		// A positive id from the launching intent means the order is loaded fresh; 0, the default
		// when the extra is absent, falls back to the selected order.
		int orderId = getActivity().getIntent().getIntExtra("ORDER_ID", 0);

		if (orderId > 0) {
			// An Order holding only the id is made the selected order, and displayUI waits for
			// onServiceExecuted, which re-reads the selected order after parsing the details.
			Order newOrder = new Order();
			newOrder.setId(orderId);
			OrdersManager.getInstance().setSelectedOrder(newOrder);
			order = newOrder;
			GetOrderDetailService.executeRequest(this, orderId);
		}else {
			order = OrdersManager.getInstance().getSelectedOrder();
			if (order != null){
				displayUI();
			}else {
				// With no order to show, e.g. after the app was restarted, the screen closes.
				getActivity().finish();
				return;
			}
		}

		btnBefore = (ToggleButton) view.findViewById(R.id.toggle_before);
		btnAfter = (ToggleButton) view.findViewById(R.id.toggle_after);
		// The after image starts visible and the before image is hidden just below, so the after
		// toggle starts disabled; each toggle is enabled only while its image is hidden.
		btnAfter.setEnabled(false);

		final Animation animationFadeOut;
		final Animation animationFadeIn;

		animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_fast);
		animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_fast);

		final Animation animationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
		final Animation animationSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);

		footer = (AnimatedLayout) getView().findViewById(R.id.include_footer).findViewById(R.id.layout_navigation);
		footer.setInAnimation(animationSlideUp);
		footer.setOutAnimation(animationSlideDown);

		// imageFaded records the hidden image: the fade-out listener hides it and resets its zoom,
		// and toggleFullscreen ignores taps on it.
		imageFaded = imgBefore;
		imgBefore.setVisibility(View.INVISIBLE);

		imgAfter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullscreen(imgAfter);
			}
		});

		imgBefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullscreen(imgBefore);
			}
		});



		// Both images share this single fade-out. At its start both are made visible so the
		// cross-fade shows them together, and at its end the image in imageFaded is hidden, so
		// imageFaded must be set before startAnimation is called.
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				imgAfter.setVisibility(View.VISIBLE);
				imgBefore.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (imageFaded != null) {
					imageFaded.setVisibility(View.INVISIBLE);
					imageFaded.resetZoom();

				}
			}
		});


		btnAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Keeps the toggles mutually exclusive; the other listener then receives the
				// opposite value and does nothing because that value is unchecked.
				btnBefore.setChecked(!isChecked);

				if (isChecked) {

					AnalyticsHelper.trackScreenview("View and Share/Retouched");

					// Set before the animations start so the fade-out's end hides the original
					// photo.
					imageFaded = imgBefore;

					imgAfter.startAnimation(animationFadeIn);
					imgBefore.startAnimation(animationFadeOut);

					btnBefore.setEnabled(true);
					btnAfter.setEnabled(false);

				}
			}
		});
		btnBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Mirror of the after toggle: showing the original hides the edited image when the
				// fade ends.
				btnAfter.setChecked(!isChecked);

				if (isChecked) {

					AnalyticsHelper.trackScreenview("View and Share/Original");

					imageFaded = imgAfter;

					imgAfter.startAnimation(animationFadeOut);
					imgBefore.startAnimation(animationFadeIn);


					btnBefore.setEnabled(false);
					btnAfter.setEnabled(true);
				}
			}
		});


		tabDownload = (RelativeLayout) view.findViewById(R.id.tab_download);
		tabMessage = (RelativeLayout) view.findViewById(R.id.tab_message);
		tabReedit = (RelativeLayout) view.findViewById(R.id.tab_reedit);
		tabRate = (RelativeLayout) view.findViewById(R.id.tab_rate);
		tabPrint = (RelativeLayout) view.findViewById(R.id.tab_print);

		tabDownload.setOnClickListener(this);
		tabMessage.setOnClickListener(this);
		tabReedit.setOnClickListener(this);
		tabRate.setOnClickListener(this);
		tabPrint.setOnClickListener(this);

		// Always the Upgrade type, which every GenerateInvoice request in this fragment uses.
		invoice = new Invoice();
		invoice.setType(InvoiceType.Upgrade);

		badgeWarning = (TextView) view.findViewById(R.id.text_badge_message);

		// The badge stays visible for any status other than read.
		if (order.getMessageStatus() == Order.MESSAGESTATUS_READ){
			badgeWarning.setVisibility(View.INVISIBLE);
		}else{
			badgeWarning.setVisibility(View.VISIBLE);
		}

		// A pending warning opens at once, and showEditorMessage marks it read on the server.
		// Other message types are marked read here without being shown.
		if (order.getMessageType() == Order.MESSAGETYPE_WARNING){
			if (order.getMessageStatus() == Order.MESSAGESTATUS_PENDING) {
				MixpanelHelper.trackEditorWarning();
				showEditorMessage();
			}
		}else {
			MessageReadService.executeRequest(this, order.getId());
		}

		displayTutorial();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Both items carry the clicked view's id, so onContextItemSelected tells them apart by
		// title.
		super.onCreateContextMenu(menu, v, menuInfo);

			menu.setHeaderTitle(R.string.more);
			menu.add(Menu.NONE, v.getId(), Menu.NONE, R.string.reedit_more);
			menu.add(Menu.NONE, v.getId(), Menu.NONE, R.string.rate_more);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any title other than these two returns false, leaving the item to other handlers.
		if(item.getTitle().equals(getString(R.string.reedit_more))){
			reedit();
		} else if(item.getTitle().equals(getString(R.string.rate_more))){
			rate();
		}else {
			return false;
		}
		return true;
	}

	private void displayUI(){

		// A watermarked order is a preview, so it gets the preview title and the free-trial tips
		// overlay. This also runs again after an upgrade, which reloads the unwatermarked image.
		if (order.isWatermark()) {
			((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_preview);
			showTipsOverlay();
		}else {
			((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_before_after);
		}

		// Each load retries once on error with the same URL; the retry has no callback, so a load
		// is attempted at most twice.
		Picasso.with(getActivity())
				.load(order.getEditedUrl())
				.placeholder(R.drawable.placeholder)
				.into(imgAfter, new Callback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError() {
						Picasso.with(getActivity())
								.load(order.getEditedUrl())
								.placeholder(R.drawable.placeholder)
								.into(imgAfter);
					}
				});

		Picasso.with(getActivity())
				.load(order.getOriginalUrl())
				.placeholder(R.drawable.placeholder)
				.into(imgBefore, new Callback() {
					@Override
					public void onError() {
						Picasso.with(getActivity())
								.load(order.getOriginalUrl())
								.placeholder(R.drawable.placeholder)
								.into(imgBefore);
					}

					@Override
					public void onSuccess() {

					}
				});
	}

	private void showTipsOverlay() {

		// The dialog is transparent, has no title and does not dim the screen, and sits at the
		// top-left. A tap on its image or the back key closes it.
		final Dialog overlayInfo = new Dialog(getActivity());
		overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams params = overlayInfo.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		overlayInfo.setCancelable(true);

		overlayInfo.setContentView(R.layout.layout_tips_free_trial);
		overlayInfo.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overlayInfo.dismiss();
			}
		});
		overlayInfo.show();
	}

	/**
	 * Flipped only by toggleFullscreen; true while the action bar, footer and toggles are hidden.
	 */
	boolean isFullScreen = false;

	protected void toggleFullscreen(ImageView img) {

		// Only a tap on the visible image switches modes, because the hidden image is the one
		// recorded in imageFaded.
		if (!imageFaded.equals(img)){

			if (!isFullScreen) {
				// Fullscreen Mode
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				((AppCompatActivity) getActivity()).getSupportActionBar().hide();
				// Fullscreen adds FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, and normal
				// mode does the reverse, so the two flags are never both set after a toggle.
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

				footer.setVisibility(View.GONE);
				btnAfter.setVisibility(View.GONE);
				btnBefore.setVisibility(View.GONE);
				img.invalidate();

				isFullScreen = true;
			}else {
				// Normal Mode
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				((AppCompatActivity) getActivity()).getSupportActionBar().show();
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				footer.setVisibility(View.VISIBLE);
				btnAfter.setVisibility(View.VISIBLE);
				btnBefore.setVisibility(View.VISIBLE);
				img.invalidate();

				isFullScreen = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Info-dialog answers arrive with the dialog id in the "id" extra; with null data nothing
		// is done.
		if (requestCode == BaseActivity.INFO_DIALOG_RESULT) {

			if (data != null) {
				int dialogId = data.getIntExtra("id", 0);
				switch (dialogId) {
					case DIALOG_MESSAGE: {

						// In showEditorMessage a watermarked order gets left OK and right Upgrade,
						// and other orders get left Re-edit and right OK. So only these two
						// combinations act, and the rest just close.
						if (resultCode == InfoDialogActivity.RESULT_RIGHT_BTN && order.isWatermark()) {

							JSONObject params = Utils.jsonBuilder("action", "upgrade", "source", "message");
							MixpanelHelper.trackEvent("View and Share Event", params);

							GenerateInvoice.executeRequest(this, invoice.getType());

						} else if (resultCode == InfoDialogActivity.RESULT_LEFT_BTN && !order.isWatermark()) {
							// "should pay" is "true" once no free re-edits remain, e.g. 0
							// remaining gives "true" and 2 gives "false".
							String shouldPayReedit = String.valueOf(order.getRemainingFreeReedits() <= 0);
							JSONObject params = Utils.jsonBuilder("action", "reedit", "source", "message", "should pay", shouldPayReedit);
							MixpanelHelper.trackEvent("View and Share Event", params);

							checkFreeReedit();
						}
						break;
					}
					case DIALOG_REEDIT: {

						if (resultCode == InfoDialogActivity.RESULT_RIGHT_BTN) {
							JSONObject params = Utils.jsonBuilder("action", "upgrade", "source", "message");
							MixpanelHelper.trackEvent("View and Share Event", params);
							GenerateInvoice.executeRequest(this, invoice.getType());
						}
						break;
					}
					case DIALOG_CHECK_REEDIT: {

						// In every checkFreeReedit dialog the right button is the go-ahead
						// (proceed or OK, got it), so only that button opens re-editing.
						if (resultCode == InfoDialogActivity.RESULT_RIGHT_BTN) {
							goToReedit();
						}
						break;
					}
				}
			}
		}else if (requestCode == BaseActivity.UPGRADE_INTENT){

			if (resultCode == BaseActivity.RESULT_UPGRADED){

				// Both the local order and OrdersManager's selected order are updated, and the
				// order status becomes Completed.
				order.setWatermark(false);
				order.upgradeEditedUrl();

				OrdersManager.getInstance().getSelectedOrder().setWatermark(false);
				OrdersManager.getInstance().getSelectedOrder().setStatus(Order.Status.Completed);

				// Called directly with the stored menu to switch to the share menu, then displayUI
				// reloads the images and the title without the watermark.
				onPrepareOptionsMenu(mMenu);
				displayUI();
			}

		}else if (requestCode == BaseActivity.REEDIT_INTENT){

			// A finished re-edit marks the order in progress and closes this screen.
			if (resultCode == BaseActivity.RESULT_REEDIT){
				OrdersManager.getInstance().getSelectedOrder().setStatus(Order.Status.In_Progress);
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceExecuted(String service, String response) {
		// After parsing, the selected order is re-read and displayed; malformed JSON shows an
		// error toast and leaves the placeholder order in place.
		if (service.equals(GetOrderDetailService.getServiceName())){

			try{
				new JSONObject(response);
				OrdersManager.getInstance().parseOrderDetailJson(new JSONObject(response));
				order =  OrdersManager.getInstance().getSelectedOrder();
				displayUI();

			}catch (JSONException e){
				Toast.makeText(getActivity(), R.string.error_order_detail, Toast.LENGTH_SHORT).show();
			}

		} else if (service.contains(GenerateInvoice.getServiceName())) {
			invoice.loadFromJSON(response);
			goToUpgrade();

		}

		super.onServiceExecuted(service, response);
	}


	private void goToUpgrade() {
		// Only watermarked orders open the order summary; for other orders the invoice response
		// changes nothing further.
		if (order.isWatermark()) {

			AnalyticsHelper.trackScreenview("View and Share/Message/Upgrade");

			Uri uri = Uri.parse(order.getEditedUrl());

			Intent intent = new Intent(getActivity(), OrderSummaryActivity.class);
			intent.putExtra("orderReq", getString(R.string.upgrade_order_summary));
			intent.putExtra("folderId", order.getFolderId());
			intent.putExtra("picturePath", uri);
			intent.putExtra("orderId", order.getId());
			intent.putExtra("pictureId", order.getPhotoid());
			intent.putExtra("isUpgrade", true);
			intent.putExtra("INVOICE", invoice);
			startActivityForResult(intent, BaseActivity.UPGRADE_INTENT);
		}
	}
	private void goToRate() {
		Intent intent = new Intent(getActivity(),RatePhotoActivity.class);
		intent.putExtra("photoID",order.getPhotoid());
		startActivity(intent);
	}

	private void goToReedit() {

		// Clears the selected home menu item before opening the tag screen in re-edit mode; its
		// result returns as REEDIT_INTENT.
		EditOptionsManager.getInstance().setSelectedHomeMenuItem(null);
		Intent intent = new Intent(getActivity(), ImageTagActivity.class);
		intent.putExtra("imageUrl", order.getEditedUrl());
		intent.putExtra("folderId", order.getFolderId());
		intent.putExtra("orderId", order.getId());
		intent.putExtra("pictureId", order.getPhotoid());
		intent.putExtra("isReEdit", true);
		intent.putExtra("remainingFreeReedits", order.getRemainingFreeReedits());
		intent.putExtra("reeditPrice", order.getReeditPrice());
		startActivityForResult(intent, BaseActivity.REEDIT_INTENT);
	}

	private void rate(){
		AnalyticsHelper.trackScreenview("View and Share/Rate Photo");
		JSONObject params = Utils.jsonBuilder("action", "rate photo");
		MixpanelHelper.trackEvent("View and Share Event", params);
		goToRate();
	}

	private void reedit(){

		AnalyticsHelper.trackScreenview("View and Share/Re-edit");
		// For example, 0 remaining free re-edits gives "true" and 3 gives "false".
		String shouldPayReedit = String.valueOf(order.getRemainingFreeReedits() <= 0);
		JSONObject params = Utils.jsonBuilder("action", "reedit", "source", "View and Share", "should pay", shouldPayReedit);
		MixpanelHelper.trackEvent("View and Share Event", params);
		checkFreeReedit();

	}

	private void share(){
		// Without storage permission, it requests the permission and returns without sharing, so
		// the user must tap again after granting.
		if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
			((BaseActivity) getActivity()).requestPermissions(R.string.permissions_request_message_share, permissions);
		}else {
			AnalyticsHelper.trackScreenview("View and Share/Share");
			JSONObject params = Utils.jsonBuilder("action", "share");
			MixpanelHelper.trackEvent("View and Share Event", params);
			Intent intent = new Intent(getActivity(), SharePhotoActivity.class);
			intent.putExtra("orderId", order.getId());
			intent.putExtra("photoId", order.getPhotoid());
			intent.putExtra("photoUrl", order.getEditedUrl());
			intent.putExtra("folderId", order.getFolderId());
			intent.putExtra("isUpgrade", order.isWatermark());
			intent.putExtra("fullResUrl", order.getShareUrl());

			// Watermarked orders open for a result so an upgrade made from the share screen
			// refreshes this one through UPGRADE_INTENT.
			if (order.isWatermark()) {
				startActivityForResult(intent, BaseActivity.UPGRADE_INTENT);
			} else {
				startActivity(intent);
			}
		}
	}

	private void checkFreeReedit(){

		int remainingFreeReedits = order.getRemainingFreeReedits();
		String body;
		String dialogTitle;

		// Each case shows a DIALOG_CHECK_REEDIT dialog. With 0 left, the title carries the price.
		// With 1 left, the body warns it is the last free one and gives the price. Otherwise the
		// body shows the count, e.g. 3, and negative counts also land in that last branch.
		if (remainingFreeReedits == 0){
			body = getString(R.string.reedit_msg_pay_reedit);
			dialogTitle = String.format(getString(R.string.reedit_title_pay_reedit), order.getReeditPrice());

			((BaseActivity)getActivity()).showDialog(this, DIALOG_CHECK_REEDIT,
					dialogTitle, 0, body,
					R.string.cancel, R.string.proceed,null, true);

		}else if (remainingFreeReedits == 1){

			body = String.format(getString(R.string.reedit_msg_last_free_reedits), order.getReeditPrice());
			((BaseActivity)getActivity()).showDialog(this, DIALOG_CHECK_REEDIT,
					R.string.reedit_title_last_free_reedits, 0, body,
					R.string.go_back, R.string.ok_got_it, null, true);

		}else {

			body = String.format(getString(R.string.reedit_msg_remaining_free_reedits), remainingFreeReedits);
			((BaseActivity)getActivity()).showDialog(this, DIALOG_CHECK_REEDIT,
					R.string.reedit_title_remaining_free_reedits, 0, body,
					R.string.go_back, R.string.ok_got_it, null, true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab_download:
			// The same permission gate as share: when permission is missing the download is not
			// started.
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
				((BaseActivity) getActivity()).requestPermissions(R.string.permissions_request_message_share, permissions);
			} else {
				AnalyticsHelper.trackScreenview("View and Share/Download");
				JSONObject params = Utils.jsonBuilder("action", "download");
				MixpanelHelper.trackEvent("View and Share Event", params);
				// A watermarked order downloads as a free trial and waits for a possible upgrade
				// result; otherwise the plain download starts with fewer extras.
				if (order.isWatermark()) {
					Intent intent = new Intent(getActivity(), DownloadPhotoActivity.class);
					intent.putExtra("orderID", order.getId());
					intent.putExtra("photoID", order.getPhotoid());
					intent.putExtra("photoUrl", order.getFullResUrl());
					intent.putExtra("folderId", order.getFolderId());
					intent.putExtra("isFreeTrial", true);
					startActivityForResult(intent, BaseActivity.UPGRADE_INTENT);
				} else {
					Intent intent = new Intent(getActivity(), DownloadPhotoActivity.class);
					intent.putExtra("orderID", order.getId());
					intent.putExtra("photoID", order.getPhotoid());
					intent.putExtra("photoUrl", order.getFullResUrl());
					startActivity(intent);
				}
			}
			break;
		case R.id.tab_message:

			showEditorMessage();
			break;
		case R.id.tab_print:
			// Print follows the share pattern: permission gate first, and watermarked orders are
			// started for an upgrade result.
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
				((BaseActivity) getActivity()).requestPermissions(R.string.permissions_request_message_share, permissions);
			} else {
				AnalyticsHelper.trackScreenview("View and Share/Print");
				JSONObject params = Utils.jsonBuilder("action", "print");
				MixpanelHelper.trackEvent("View and Share Event", params);
				Intent intent = new Intent(getActivity(), PrintPhotoActivity.class);
				intent.putExtra("orderId", order.getId());
				intent.putExtra("photoId", order.getPhotoid());
				intent.putExtra("photoUrl", order.getFullResUrl());
				intent.putExtra("folderId", order.getFolderId());
				intent.putExtra("isUpgrade", order.isWatermark());

				if (order.isWatermark()) {
					startActivityForResult(intent, BaseActivity.UPGRADE_INTENT);
				} else {
					startActivity(intent);
				}
			}
			break;
		case R.id.tab_rate:
			rate();
			break;
		case R.id.tab_reedit:
			reedit();
			break;
		}
	}

	private void showEditorMessage() {
		AnalyticsHelper.trackScreenview("View and Share/Message");
		JSONObject params = Utils.jsonBuilder("action", "see message");
		MixpanelHelper.trackEvent("View and Share Event",params);
		// Once the message has been opened, the badge is removed from the layout, not just made
		// invisible.
		badgeWarning.setVisibility(View.GONE);

		// Non-warning messages use the standard dialog. Warnings are first marked read on the
		// server and then shown with the warning layout. The button labels set here decide the
		// branches taken in onActivityResult.
		if (order.getMessageType() != Order.MESSAGETYPE_WARNING) {
			((BaseActivity) getActivity()).showDialog(this, DIALOG_MESSAGE, R.string.reedit_title, 0,
					"Hi " + User.getInstance().getName() + "!\n" + order.getMessage() + (order.isWatermark() ? getString(R.string.watermark_editor_message) : ""),
					order.isWatermark() ? android.R.string.ok : R.string.reedit, order.isWatermark() ? R.string.upgrade : android.R.string.ok, null, true);
		}else {
			MessageReadService.executeRequest(this, order.getId());
			((BaseActivity) getActivity()).showDialog(this, DIALOG_MESSAGE, R.string.reedit_title, 0,
					"Hi " + User.getInstance().getName() + "!\n" + order.getMessage() + (order.isWatermark() ? getString(R.string.watermark_editor_message) : ""),
					order.isWatermark() ? android.R.string.ok : R.string.reedit, order.isWatermark() ? R.string.upgrade : android.R.string.ok, null, true, R.layout.activity_warning_message_dialog);
		}
	}

	private void displayTutorial() {
		// Shown at most once per install: the flag is saved false before the popup opens, and
		// tapping the first image opens the second.
		if(SystemPreferencesHelper.getPreferenceBool(getActivity(), PREF_TUTORIAL_SHOWN, true)) {
			SystemPreferencesHelper.savePreference(getActivity(),PREF_TUTORIAL_SHOWN, false);
			getBaseActivity().showTutorialPopup(R.drawable.beforeafter_tutorial_1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().showTutorialPopup(R.drawable.beforeafter_tutorial_2);
				}
			});
		}
	}

	/**
	 * Starts null but is set to imgBefore in onViewCreated before any listener that reads it is
	 * attached.
	 */
	TouchImageView imageFaded = null;
}
