/*
 * Shows lookbooks parsed from a JSON intent extra, lets the user open one lookbook's designs, and
 * after a tutorial dialog passes the chosen design on to the photo picker. onCreate fills
 * lookbooks and lookbookBaseURL and puts the gallery fragment in content_frame. onLookbookClick
 * pushes a design gallery for one position. onDesignClick stores selectedDesign, which
 * onActivityResult later attaches to the selected home menu item. Edit options are requested in
 * onCreate and again on each back step. serviceListener keeps them loaded and retries failed
 * requests, counting failures in editOptionsRetries.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.Lookbook;
import com.ralteno.krome.android.ui.fragments.LookbookDesignGalleryFragment;
import com.ralteno.krome.android.ui.fragments.LookbookGalleryFragment;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.webservices.GetEditOptionService;
import com.ralteno.krome.android.webservices.VolleyServiceListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookbooksActivity extends BaseActivity {

	public static final String EXTRA_LOOKBOOK_DATA = "EXTRA_LOOKBOOK_DATA";
	public static final String FIELD_BASEURL = "baseURL";
	public static final String FIELD_LOOKBOOKS = "lookbooks";

	private ArrayList<Lookbook> lookbooks;
	private String lookbookBaseURL = null;
	private LookbookGalleryFragment galleryFragment;
	private Lookbook.LookbookDesign selectedDesign = null;
	private FragmentManager fragmentManager;
	/**
	 * Counts consecutive edit-option request failures. A success resets it to 0.
	 */
	private int editOptionsRetries=0;

	public ArrayList<Lookbook> getLookbooks() {
		return lookbooks;
	}

	public String getLookbookBaseURL() {
		return lookbookBaseURL;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Retrieve our fragment manager if needed
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		// Set the content view
		setContentView(R.layout.activity_single_fragment_holder);

		// Handle the extra with lookbook data
		String lookbookJSONString = getIntent().getExtras().getString(EXTRA_LOOKBOOK_DATA, null);
		// If the extra is missing or is not valid JSON, lookbooks and lookbookBaseURL stay null.
		// Array entries that are not JSON objects are skipped.
		if (lookbookJSONString != null) {
			// Parse JSON data
			JSONObject jsonRoot = null;
			try {
				jsonRoot = new JSONObject(lookbookJSONString);
			} catch (JSONException e) {
			}
			if (jsonRoot != null) {
				// Get the base URL
				lookbookBaseURL = jsonRoot.optString(FIELD_BASEURL);
				// Iterate over the lookbooks
				lookbooks = new ArrayList<Lookbook>();
				JSONArray lookbooksJSON = jsonRoot.optJSONArray(FIELD_LOOKBOOKS);
				if (lookbooksJSON != null) {
					for (int i = 0; i < lookbooksJSON.length(); i++) {
						JSONObject lookbookJSON = lookbooksJSON.optJSONObject(i);
						if (lookbookJSON != null) {
							lookbooks.add(new Lookbook(lookbookJSON));
						}
					}
				}
			}
		}

		// Commit the gallery fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (galleryFragment == null) {
			galleryFragment = new LookbookGalleryFragment();
		}
		// The gallery goes onto the back stack, so while it is showing the stack holds exactly one
		// entry; onBackPressed relies on that count. A recreated activity gets its stack back as it was.
		if (icicle == null) {
			fragmentManager.beginTransaction().replace(R.id.content_frame, galleryFragment).addToBackStack(null).commit();
		}

		// Make sure we have edit options
		EditOptionsManager.getInstance().requestEditOptions(serviceListener);

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
		// Restore showing lookbooks
		if (fragmentManager.getBackStackEntryCount() == 1) {
			// One entry means only the gallery pushed in onCreate is left, so leaving it closes
			// the activity.
			finish();
		} else {
			// A design gallery is showing: pop it and put the lookbook gallery back with reverse
			// slide animations.
			fragmentManager.popBackStack();
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
							android.R.anim.slide_in_left, android.R.anim.slide_out_right)
					.replace(R.id.content_frame, galleryFragment).commit();

			// Make sure we have edit options
			EditOptionsManager.getInstance().requestEditOptions(serviceListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TUTORIAL_DIALOG_RESULT is handled whatever the result code is. The chosen design is attached
		// to the current home menu item before the photo picker opens.
		if (requestCode == TUTORIAL_DIALOG_RESULT) {
			// Pass along the selected design
			EditOptionsManager.getInstance().getSelectedHomeMenuItem().setExtra(selectedDesign);
			// Open gallery and camera app
			Bundle extras = new Bundle();
			extras.putString("EXTRA_ORDER_TYPE", "ORDER_TYPE_LOOKBOOK");
			GalleryHelper.openGalleryWithCamera(this, R.string.title_chooser, extras, false);
		} else {
			// Other request codes are forwarded only on RESULT_OK, and the activity then closes.
			// Cancelled or failed results are ignored.
			if (resultCode == RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
				// We can also finish this activity
				finish();
			}
		}
	}

	public void onLookbookClick(int selectedLookbookPosition) {
		// Cleared so that a design from an earlier lookbook is not carried into the next pick.
		selectedDesign = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		LookbookDesignGalleryFragment fragment = new LookbookDesignGalleryFragment();
		Bundle fragmentExtras = new Bundle();
		fragmentExtras.putInt("FIELD_SELECTED_LOOKBOOK_POSITION", selectedLookbookPosition);
		fragment.setArguments(fragmentExtras);
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
						android.R.anim.slide_out_right).replace(R.id.content_frame, fragment).addToBackStack(null)
				.commit();
	}

	public void onDesignClick(Lookbook lookbook, int designPosition) {
		// The design is looked up by its position in this lookbook's design list.
		selectedDesign = lookbook.getDesigns().get(designPosition);

		// This needs to be updated with parent info
		selectedDesign.setParent(lookbook);

		// The tutorial is shown only when an edit option matches the design. Otherwise the user
		// sees an error alert.
		if (EditOptionsManager.getInstance().getEditOptionForDesign(selectedDesign) != null) {
			// Show tutorial dialog
			String message = String.format("%s #%s %s %s%s",
					getString(R.string.format_tutorial_lookbooks_message_part1),
					selectedDesign.getHashtag(),
					getString(R.string.format_tutorial_lookbooks_message_part2),
					lookbook.getName(),
					getString(R.string.format_tutorial_lookbooks_message_part3));
			showTutorialDialog(this, 0, getString(R.string.title_tutorial_lookbooks), message,
					R.string.pick_photo, null);
		} else {
			AlertFragmentHelper
					.showAlertDialog(
							this,
							"There has been an error in locating your selected design. Please try again later",
							"Design Unavailable");
		}
	}

	private VolleyServiceListener serviceListener = new VolleyServiceListener() {
		@Override
		public void onServiceStarted() {
		}

		@Override
		public void onServiceFailed(String serviceName, VolleyError error) {
			if (serviceName.equals(GetEditOptionService.getServiceName())) {
				editOptionsRetries++;

				// Retries only while at most two failures have occurred and the layout still
				// exists. The first request plus two retries makes three attempts in all, and a
				// third failure stops retrying.
				if (editOptionsRetries <= 2 && LookbooksActivity.this.findViewById(R.id.content_frame) != null) {
					EditOptionsManager.getInstance().requestEditOptions(this);
				}
			}
		}

		@Override
		public void onServiceExecuted(String serviceName, String response) {
			editOptionsRetries = 0;
			
			// Successful responses are handed to the shared EditOptionsManager, which
			// getEditOptionForDesign reads later.
			EditOptionsManager.getInstance().loadFromJson(response);
		}
	};

}
