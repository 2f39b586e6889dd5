/*
 * Lets the user choose one edit option, describe it and optionally attach a reference photo, then
 * returns the choice to the caller as a result code plus intent extras. A normal order starts on
 * RequestListFragment. Its OnRequestSelected callback pushes a RequestDetailFragment onto the back
 * stack, and back pops it again. An express order skips the list and opens the detail for the
 * option already selected in EditOptionsManager. The detail reports typed text through
 * OnRequestDetailChanged, which decides whether the right button is enabled. The button labels act
 * as state: click and back handling branch on the text currently shown.
 */
package com.ralteno.krome.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.EditRequestOption;
import com.ralteno.krome.android.entities.Lookbook;
import com.ralteno.krome.android.entities.LoyaltyPromotion;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.fragments.RequestDetailFragment;
import com.ralteno.krome.android.ui.fragments.RequestListFragment;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.utils.HomeMenuItem;
import com.ralteno.krome.android.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTagActivity extends BaseActivity implements RequestListFragment.OnRequestChangeListener, RequestDetailFragment.OnRequestDetailChangeListener {
	
	/**
	 * Extra keys read from the launching intent; DIALOG_TEXT, GROUP_INDEX, CHILD_INDEX and
	 * IMAGE_PATH are also written into the result intent.
	 */
	public static final String DIALOG_NUMBER = "dialogNumber";
	public static final String DIALOG_TEXT = "dialogText";
	public static final String GROUP_INDEX = "groupId";
	public static final String CHILD_INDEX = "childId";
	public static final String IS_FREE_REEDIT = "IS_FREE_REEDIT";
	public static final String IS_PAID_REEDIT = "IS_PAID_REEDIT";
	public static final String IMAGE_PATH = "imagePath";
	public static final String IS_FIRST_TAP = "IS_FIRST_TAP";
	public static final String SHOULD_TRACK_EDIT = "SHOULD_TRACK_EDIT";
	public static final String IS_EXPRESS = "IS_EXPRESS";
	public static final String IS_EXPRESS_ADDON = "IS_EXPRESS_ADDON";
	
	private TextView textTitle;
	private boolean shouldTrackEdit = false;
	private boolean isExpressOrder = false;
	
	/**
	 * Request number from the intent, shown as "#number" in the title and passed to
	 * TagsManager.clearTag when the user backs out of a detail.
	 */
	private int number;
	private int groupIndex;
	private int childIndex;
	/**
	 * The two reedit flags only pick the title label and the list's IS_REEDIT argument; isFirstTap
	 * also decides which price displaySubtotal adds.
	 */
	private boolean isFreeReedit;
	private boolean isPaidReedit;
	private boolean isFirstTap;
	private String changeText;
	private int selectedId;
	/**
	 * Reference photo Uri: seeded from the intent, replaced by a successful activity result and
	 * cleared when a new request is selected.
	 */
	private Uri selectedPath;
	
	/**
	 * Set only on the normal-order path when no promotion or reedit label applies; until then
	 * displaySubtotal and the inline subtotal in pushRequestWithPhotoDetail leave the title alone.
	 */
	private boolean showSubTotal = false;
	/**
	 * Whether the selected request is new, as reported by the list fragment; only new requests add
	 * a price to the subtotal.
	 */
	boolean isNew;
	
	private Button btnLeft;
	private Button btnRight;
	
	/**
	 * Result codes for the caller: saved and removed end a normal order, and the three express
	 * codes end an express one.
	 */
	public static final int RESULT_SAVED = 4;
	public static final int RESULT_REMOVED = 5;
	public static final int RESULT_EXPRESS_NEXT = 6;
	public static final int RESULT_EXPRESS_BACK = 7;
	public static final int RESULT_EXPRESS_FINISH = 8;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_add_tag);
		
		// Missing extras default to number 0 and indices -1; the old indices are only forwarded to
		// the list fragment, while groupIndex and childIndex are filled by OnRequestSelected.
		number = getIntent().getIntExtra(DIALOG_NUMBER, 0);
		int oldGroupIndex = getIntent().getIntExtra(GROUP_INDEX, -1);
		int oldChildIndex = getIntent().getIntExtra(CHILD_INDEX, -1);
		isFreeReedit = getIntent().getBooleanExtra(IS_FREE_REEDIT, false);
		isPaidReedit = getIntent().getBooleanExtra(IS_PAID_REEDIT, false);
		isFirstTap = getIntent().getBooleanExtra(IS_FIRST_TAP, false);
		changeText = getIntent().getStringExtra(DIALOG_TEXT);
		selectedPath = getIntent().getParcelableExtra(IMAGE_PATH);
		shouldTrackEdit = getIntent().getBooleanExtra(SHOULD_TRACK_EDIT, false);
		isExpressOrder = getIntent().getBooleanExtra(IS_EXPRESS, false);
		
		if (shouldTrackEdit) {
			MixpanelHelper.trackEvent("start editing");
		}
		
		// setFinishOnTouchOutside exists from Honeycomb on; with false, a tap outside the window
		// does not close the activity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		
		if(isExpressOrder){
			textTitle = (TextView)findViewById(R.id.dialog_title);
			// Label precedence: the three promotion types apply only to users without orders, then
			// free reedit, then paid reedit. For example, a user with orders and a free reedit
			// gets "#2 | Free Reedit".
			if(Session.getInstance().getPromotion().isFreeTrial() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number + " | Free Preview");
			} else if(Session.getInstance().getPromotion().isFixedPrice() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number);
			} else if(Session.getInstance().getPromotion().isFreePaid() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number);
			} else if(isFreeReedit) {
				textTitle.setText("#" + number + " | Free Reedit");
			} else if(isPaidReedit) {
				textTitle.setText("#" + number + " | Reedit");
			} else {
				textTitle.setText("#" + number);
			}
			
			btnRight = (Button) findViewById(R.id.btn_right);
			btnLeft = (Button) findViewById(R.id.btn_left);
			
			btnRight.setText(R.string.next);
			btnLeft.setText(R.string.back);
			btnRight.setEnabled(false);
			
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The label decides the action: the add-photo label opens the gallery or
					// camera, Next clicks the text_change field if present, and any other label
					// finishes with RESULT_EXPRESS_NEXT and the current text, indices, photo and
					// tracking flag.
					if(getString(R.string.add_photo, "").equals(btnRight.getText())) {
						GalleryHelper.openGalleryWithCamera(AddTagActivity.this, R.string.home_select_photo);
					} else if(btnRight.getText().equals(getString(R.string.next))) {
						EditText textChanges = (EditText) findViewById(R.id.text_change);
						if(textChanges != null) {
							textChanges.performClick();
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra(DIALOG_TEXT, changeText);
						intent.putExtra(GROUP_INDEX, groupIndex);
						intent.putExtra(CHILD_INDEX, childIndex);
						intent.putExtra(IMAGE_PATH, selectedPath);
						intent.putExtra("SHOULDTRACKEDIT", shouldTrackEdit);
						
						setResult(RESULT_EXPRESS_NEXT, intent);
						finish();
					}
				}
			});
			
			findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			// The event is sent at most once here, and clearing the flag also puts false into the
			// result extra.
			if (shouldTrackEdit) {
				JSONObject params = new JSONObject();
				try {
					params.put("edit selecting", true);
				} catch (JSONException e) {}
				MixpanelHelper.trackEvent("start editing", params);
				
				shouldTrackEdit = false;
			}
			
			// Pushing request detail
			EditRequestOption option = EditOptionsManager.getInstance().getSelectedHomeMenuItem();
			// An add-on selection takes the place of the home menu item.
			if(getIntent().getBooleanExtra(IS_EXPRESS_ADDON, false)){
				option = EditOptionsManager.getInstance().getSelectedAddonItem();
			}
			btnRight.setEnabled(true);
			// Reference-photo options start on the add-photo label, so the first right tap picks a
			// picture.
			if(option.getType() == EditRequestOption.ORDER_TYPE_REFERENCEPHOTO){
				btnRight.setText(R.string.add_photo);
			}else{
				btnRight.setText(R.string.next);
			}
			RequestDetailFragment fragment = new RequestDetailFragment();
			Bundle args = new Bundle();
			
			// For a lookbook design, the selected option object itself is overwritten with the
			// hint, name and id of the matching edit option, and the design's thumbnail and
			// hashtag go to the fragment as extra arguments.
			if (option.getType() == EditRequestOption.ORDER_TYPE_LOOKBOOK &&
					option instanceof HomeMenuItem && ((HomeMenuItem)option).getExtra() instanceof Lookbook.LookbookDesign) {
				Lookbook.LookbookDesign design = (Lookbook.LookbookDesign)((HomeMenuItem)option).getExtra();
				EditRequestOption equivalent = EditOptionsManager.getInstance().getEditOptionForDesign(design);
				option.setHint(equivalent.getHint());
				option.setName(equivalent.getName());
				option.setId(equivalent.getId());
				args.putString("THUMB_URL", design.getThumbURL());
				args.putString("HASHTAG", design.getHashtag());
			}
			
			args.putString("hint", option.getHint());
			args.putString("TITLE", option.getName());
			args.putBoolean("REQUIRED", option.requiresComment());
			args.putString("text", changeText);
			args.putParcelable("path", selectedPath);
			args.putInt("TYPE", option.getType());
			fragment.setArguments(args);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Express orders push the detail onto the back stack, but onBackPressed finishes them
			// with RESULT_EXPRESS_BACK before the stack is popped.
			FragmentTransaction t = fragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, android.R.anim.slide_out_right)
					.replace(R.id.content_frame, fragment).addToBackStack(null);
			t.commitAllowingStateLoss();
			
		}else{
			textTitle = (TextView)findViewById(R.id.dialog_title);
			if(Session.getInstance().getPromotion().isFreeTrial() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number + " | Free Preview");
			} else if(Session.getInstance().getPromotion().isFixedPrice() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number);
			} else if(Session.getInstance().getPromotion().isFreePaid() && !User.getInstance().hasOrders()) {
				textTitle.setText("#" + number);
			} else if ((Session.getInstance().getLoyaltyPromotion() != null) && Session.getInstance().getLoyaltyPromotion().getType() == LoyaltyPromotion.PromoType.FixedPrice) {
				textTitle.setText("#" + number);
			} else if(isFreeReedit) {
				textTitle.setText("#" + number + " | Free Reedit");
			} else if(isPaidReedit) {
				textTitle.setText("#" + number + " | Reedit");
			} else {
				// From this branch on, displaySubtotal calls write a running subtotal into the
				// title instead of a label.
				showSubTotal = true;
				displaySubtotal(null);
			}
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			
			btnRight = (Button) findViewById(R.id.btn_right);
			btnLeft = (Button) findViewById(R.id.btn_left);
			
			// Stays disabled until a request is chosen and pushRequestDetail or
			// pushRequestWithPhotoDetail enables it.
			btnRight.setEnabled(false);
			
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(getString(R.string.add_photo, "").equals(btnRight.getText())) {
						GalleryHelper.openGalleryWithCamera(AddTagActivity.this, R.string.home_select_photo);
					} else if(btnRight.getText().equals(getString(R.string.next))) {
						EditText textChanges = (EditText) findViewById(R.id.text_change);
						if(textChanges != null) {
							textChanges.performClick();
						}
					} else {
						// Any label other than add-photo and Next saves: the result carries text,
						// indices, photo and tracking flag under RESULT_SAVED.
						Intent intent = new Intent();
						intent.putExtra(DIALOG_TEXT, changeText);
						intent.putExtra(GROUP_INDEX, groupIndex);
						intent.putExtra(CHILD_INDEX, childIndex);
						intent.putExtra(IMAGE_PATH, selectedPath);
						intent.putExtra("SHOULDTRACKEDIT", shouldTrackEdit);
						
						setResult(RESULT_SAVED, intent);
						finish();
					}
				}
			});
			
			findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			RequestListFragment listFragment = new RequestListFragment();
			Bundle args = new Bundle();
			args.putInt("groupId", oldGroupIndex);
			args.putInt("childId", oldChildIndex);
			args.putBoolean("IS_REEDIT", (isFreeReedit || isPaidReedit));
			args.putBoolean("IS_FIRST_TAP", isFirstTap);
			listFragment.setArguments(args);
			
			// The list is committed without a back-stack entry, so it is the base layer that
			// popping a detail returns to.
			fragmentManager.beginTransaction()
					.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
					.replace(R.id.content_frame, listFragment).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isExpressOrder){
			setResult(RESULT_EXPRESS_BACK);
			finish();
		}else{
			
			// A Back label means a detail is on top. Popping it returns to the list, the tag for
			// this number is cleared, the subtotal and text reset, and the buttons go back to a
			// disabled Next and Remove. Any other left label ends with RESULT_REMOVED.
			if (btnLeft.getText().equals(getString(R.string.back))) {
				super.onBackPressed();
				
				TagsManager.getInstance().clearTag(number);
				displaySubtotal(null);
				changeText = "";
				
				btnRight.setText(R.string.next);
				btnRight.setEnabled(false);
				btnLeft.setText(R.string.remove);
				
			} else {
				setResult(RESULT_REMOVED);
				finish();
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a gallery request, a zero-length filePic is deleted, and the field is cleared
		// whatever the result.
		if (requestCode == GalleryHelper.SELECT_PICTURE) {
			if (filePic != null && filePic.length() == 0) {
				filePic.delete (); //if camera flow was cancelled, remove useless file
				Log.d("FILE", "File deleted");
			}
			filePic = null;
		}
		
		// Any OK result, not only the gallery's, is read as a photo and handed to the detail
		// fragment if one exists, and the right label returns to Next.
		if(resultCode == Activity.RESULT_OK){
			selectedPath = GalleryHelper.getPhotoPath(data, this);
			try {
				Thread.sleep(1000);
			} catch(Exception e) {
				
			}
			Fragment detailFragment = getRequestDetailFragment();
			if(detailFragment != null && detailFragment instanceof RequestDetailFragment) {
				RequestDetailFragment fragment = (RequestDetailFragment)detailFragment;
				fragment.setReferencePhotoPath(selectedPath);
				fragment.refreshReferencePhotoView();
			}
			btnRight.setText(R.string.next);
		}
		
	}

	@Override
	public void OnRequestSelected(int group, int child, boolean isNew) {
		groupIndex = group;
		childIndex = child;
		this.isNew = isNew;
		
		// isNew clears selectedPath so a new request does not inherit a photo attached earlier.
		EditRequestOption option = EditOptionsManager.getInstance().getEditOption(group, child);
		if (isNew) {
			selectedPath = null;
		}
		// Reference-photo requests without a photo open the photo detail only while fewer than
		// MAX_REFERENCE_PHOTOS are attached: with a count of 2 the detail opens, with 3 an alert
		// shows and nothing is pushed. Other options, and reference photos that already have a
		// path, open the plain detail.
		if(option.getType()==EditRequestOption.ORDER_TYPE_REFERENCEPHOTO&&selectedPath==null) {
			
			if (TagsManager.getInstance().getReferencePhotoCount()<MAX_REFERENCE_PHOTOS) {			
				pushRequestWithPhotoDetail(group, child, isNew, false);
			} else {
				AlertFragmentHelper.showAlertDialog(this, "Reference photo attachments are limited to a maximum of "+MAX_REFERENCE_PHOTOS+" photos. Thank you!", "Reference Photos");
			}
				
		}else{
			pushRequestDetail(group, child, isNew, false);
			
		}
	}
	/**
	 * Limit checked against TagsManager's reference photo count before a new photo detail opens.
	 */
	private static final int MAX_REFERENCE_PHOTOS = 3;
	private void pushRequestDetail(int group, int child, boolean isNew, boolean allowStateLoss) {
		// Same once-only tracking as the express path; the flag is then false for the result
		// intent.
		if (shouldTrackEdit) {
			JSONObject params = new JSONObject();
			try {
				params.put("edit selecting", true);
			} catch (JSONException e) {}
			MixpanelHelper.trackEvent("start editing", params);
			shouldTrackEdit = false;
		}
		
		EditRequestOption option = EditOptionsManager.getInstance().getEditOption(group, child);
		// Updates the subtotal title with this option's price when the request is new.
		displaySubtotal(option);
		
		btnRight.setEnabled(true);
		RequestDetailFragment fragment = new RequestDetailFragment();
		Bundle args = new Bundle();
		args.putString("hint", option.getHint());
		args.putString("TITLE", option.getName());
		args.putBoolean("REQUIRED", option.requiresComment());
		args.putString("text", changeText);
		args.putParcelable("path", selectedPath);
		args.putInt("TYPE", option.getType());
		fragment.setArguments(args);
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction t = fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, android.R.anim.slide_out_right)
				.replace(R.id.content_frame, fragment).addToBackStack(null);
		// Both callers here pass false, so a normal commit is used.
		if (allowStateLoss) {
			t.commitAllowingStateLoss();
		} else {
			t.commit();
		}
		
		// The labels switch to Next and Back, which onBackPressed reads to know a detail is
		// showing.
		btnRight.setText(R.string.next);
		btnLeft.setText(R.string.back);
	}
	private void pushRequestWithPhotoDetail(int group, int child, boolean isNew, boolean allowStateLoss) {
		EditRequestOption option = EditOptionsManager.getInstance().getEditOption(group, child);
		if(showSubTotal) {
			// Adds the option's full price for new requests, without displaySubtotal's first-tap
			// and second-tap rule; for example, subtotal 4 plus price 3 shows formatPrice(7.0).
			textTitle.setText("# " + this.number + " | Subtotal: " + Utils.formatPrice(TagsManager.getInstance().getSubtotal() + (isNew ? option.getPrice() : 0)));
		}
		
		btnRight.setEnabled(true);
		RequestDetailFragment fragment = new RequestDetailFragment();
		Bundle args = new Bundle();
		args.putString("hint", option.getHint());
		args.putString("TITLE", option.getName());
		args.putBoolean("REQUIRED", option.requiresComment());
		args.putString("text", changeText);
		args.putParcelable("path", selectedPath);
		args.putInt("TYPE", option.getType());
		fragment.setArguments(args);
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction t = fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, android.R.anim.slide_out_right)
				.replace(R.id.content_frame, fragment).addToBackStack(null);
		if (allowStateLoss) {
			t.commitAllowingStateLoss();
		} else {
			t.commit();
		}
		
		// The add-photo label makes the right button open the gallery, and onActivityResult turns
		// it back to Next.
		btnRight.setText(R.string.add_photo);
		btnLeft.setText(R.string.back);
	}

	@Override
	public void OnRequestDetailChanged(String request) {
		changeText = request;
		
		// The option is looked up the same way onCreate chose it: express uses the selected home
		// or add-on item, otherwise the indices stored by OnRequestSelected.
		EditRequestOption option = null;
		if(isExpressOrder){
			option = EditOptionsManager.getInstance().getSelectedHomeMenuItem();
			if(getIntent().getBooleanExtra(IS_EXPRESS_ADDON, false)){
				option = EditOptionsManager.getInstance().getSelectedAddonItem();
			}
		}else{
			option = EditOptionsManager.getInstance().getEditOption(groupIndex, childIndex);
		}
		
		// The right button is enabled when the option needs no comment or the text is non-empty,
		// so an empty text for a required option disables it.
		btnRight.setEnabled(!option.requiresComment() || !request.isEmpty());
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//close keyboard when user is tapping outside its bounds
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On a down touch with a focused view, the keyboard is hidden when the point falls
			// outside the decor view's hit rectangle; the event is always dispatched on.
			View v = this.getCurrentFocus();
			if (v != null) {
				Rect dialogBounds = new Rect();
				getWindow().getDecorView().getHitRect(dialogBounds);
				if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
			
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns the first non-null fragment whose user-visible hint is true, or null when none has
	 * it.
	 */
	public Fragment getVisibleFragment() {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    for (Fragment fragment : fragments) {
	        if (fragment != null && fragment.getUserVisibleHint())
	            return fragment;
	    }
	    return null;
	}
	
	/**
	 * Returns the first RequestDetailFragment the manager holds, or null; onActivityResult uses it
	 * to deliver the chosen photo.
	 */
	public Fragment getRequestDetailFragment() {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    for (Fragment fragment : fragments) {
	        if (fragment != null && fragment instanceof RequestDetailFragment)
	            return fragment;
	    }
	    return null;
	}
	
	private void displaySubtotal(EditRequestOption option) {
		// Does nothing until showSubTotal is set.
		if(showSubTotal) {
			if(option != null) {
				double price = 0;
				// Only new requests add a price. The first tap adds the option's price, and later
				// taps use the order's second-tap price when EditOptionsManager has one, else the
				// option's price. For example, subtotal 5, second-tap price 2 and not the first
				// tap shows formatPrice(7.0).
				if(isNew) {
					if(isFirstTap) {
						price = option.getPrice();
					}
					else {
						if (EditOptionsManager.getInstance().getOrderSecondTap()!=null) {
							price = EditOptionsManager.getInstance().getOrderSecondTap().getPrice();
						}
						else{
							price = option.getPrice();
						}
					}
				}
				textTitle.setText("#" + this.number + " | Subtotal: " + Utils.formatPrice((TagsManager.getInstance().getSubtotal() + price )));
			} else {
				// Without an option the title shows the stored subtotal only when it is positive;
				// 0 leaves just "#number".
				double subtotal = TagsManager.getInstance().getSubtotal();
				textTitle.setText("#" + this.number + (subtotal > 0 ? " | Subtotal: " + Utils.formatPrice(subtotal) : ""));
			}
		}
	}

}
