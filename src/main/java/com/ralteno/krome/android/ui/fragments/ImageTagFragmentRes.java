/*
 * Shows one picture, taken from a shared image or from the "imagePath" extra, in a
 * PinableImageView where the user pins numbered tags. Creating or tapping a tag stores it in
 * selectedTag and opens AddTagActivity for a result. onActivityResult then either sets that tag's
 * message or deletes it, so selectedTag is the state that links the two steps. selectedTag
 * survives recreation as its index in TagsManager. Two toggles open a help panel or a color panel,
 * never both, and three filter toggles act as a radio group that always keeps one checked.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.TagBox;
import com.ralteno.krome.android.entities.TagsManager;
import com.ralteno.krome.android.ui.AddTagActivity;
import com.ralteno.krome.android.ui.OrderSummaryActivity;
import com.ralteno.krome.android.ui.widgets.AnimatedLayout;
import com.ralteno.krome.android.ui.widgets.PinableImageView;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.squareup.picasso.Picasso;

public class ImageTagFragmentRes extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, PinableImageView.PinableImageViewListener {

	private ToggleButton toggleColorOp;
	private ToggleButton toggleHelp;
	private ToggleButton toggleBrightenColor;
	private ToggleButton toggleSepia;
	private ToggleButton toggleBlackWhite;
	private AnimatedLayout layoutColors;
	private AnimatedLayout layoutHelp;
	private PinableImageView imageView;
	private TagBox selectedTag;
	
	public static final int ADD_TAG_REQUEST_CODE = 102;
	private static final String SELECTED_TAG = "SELECTED_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this call the fragment never gets onCreateOptionsMenu, so the done action would
		// not appear.
		setHasOptionsMenu(true);
		// The editor's result applies to the selected tag, so a recreated fragment takes it back
		// from TagsManager by its position.
		if (savedInstanceState != null && savedInstanceState.getInt(SELECTED_TAG, -1) >= 0) {
			selectedTag = TagsManager.getInstance().getTag(savedInstanceState.getInt(SELECTED_TAG));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// indexOf gives -1 when selectedTag is null or no longer in the manager's list, and
		// onCreate skips any negative value on restore.
		outState.putInt(SELECTED_TAG, TagsManager.getInstance().getTagBoxes().indexOf(selectedTag));
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_tag, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		//get the path of the selected image
		Uri path = getActivity().getIntent().getParcelableExtra("imagePath");

	    imageView = (PinableImageView) view.findViewById(R.id.image_selected);

		// Get intent, action and MIME type
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// ACTION_SEND with a non-image type, such as "text/plain", takes neither branch, so no
		// image is loaded.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
		    if (type.startsWith("image/")) {
		        handleSendImage(intent); // Handle single image being sent
		    }
		} else {
		    // Handle other intents, such as being started from the home screen
			Bitmap bitmap = GalleryHelper.getBitmap(path, getActivity());
		    imageView.setImageBitmap(bitmap);
		}
		
		// The listener receives tag creation and tag taps, which drive the AddTagActivity round
		// trip.
		imageView.setPinableImageViewListener(this);

		toggleColorOp = (ToggleButton)view.findViewById(R.id.btn_color_op);
		// The panel toggles use a checked-change listener, which also fires on setChecked calls
		// made in code, while the filters below use click listeners, which fire only on user taps.
		toggleColorOp.setOnCheckedChangeListener(this);

		toggleHelp = (ToggleButton)view.findViewById(R.id.btn_help);
		toggleHelp.setOnCheckedChangeListener(this);

		toggleBrightenColor = (ToggleButton)view.findViewById(R.id.btn_brighten_color);
		// Brighten is the filter checked at start, so the radio group begins with exactly one
		// option on.
		toggleBrightenColor.setChecked(true);
		toggleBrightenColor.setOnClickListener(this);
		
		toggleSepia = (ToggleButton)view.findViewById(R.id.btn_sepia);
		toggleSepia.setOnClickListener(this);
	
		toggleBlackWhite = (ToggleButton)view.findViewById(R.id.btn_black_white);
		toggleBlackWhite.setOnClickListener(this);
	
		// Both panels share the same two Animation objects for showing and hiding.
		Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
		Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
		
		layoutHelp = (AnimatedLayout)view.findViewById(R.id.layout_help);
		layoutColors = (AnimatedLayout)view.findViewById(R.id.layout_colors);
		layoutHelp.setInAnimation(animSlideUp);
		layoutHelp.setOutAnimation(animSlideDown);
		layoutColors.setInAnimation(animSlideUp);
		layoutColors.setOutAnimation(animSlideDown);

		super.onViewCreated(view, savedInstanceState);
	}

	private void handleSendImage(Intent intent) {
	    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        // Picasso shows the placeholder until the image loads; a share with no EXTRA_STREAM
	        // leaves the view empty.
	        Picasso.with(getActivity()).load(imageUri).placeholder(R.drawable.placeholder).into(imageView);
	    }
	}
	
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.image_tag_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done opens the order summary with a slide transition; every item, handled or not, still
		// goes to super for the return value.
		switch (item.getItemId()) {
			case R.id.action_done:
				Intent intent = new Intent(getActivity(), OrderSummaryActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
	
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one panel toggle while the other is on re-enters this method for the other
		// toggle with isChecked false. For example, checking help while colors is on unchecks
		// colors, which hides both panels, and then this call shows the help panel.
		switch (buttonView.getId()) {
			case R.id.btn_help:
				if (isChecked && toggleColorOp.isChecked())
					toggleColorOp.setChecked(false);
	
				layoutColors.setVisibility(View.GONE);
				layoutHelp.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
				
			case R.id.btn_color_op:
				if (isChecked && toggleHelp.isChecked())
					toggleHelp.setChecked(false);
	
				layoutHelp.setVisibility(View.GONE);
				layoutColors.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// CompoundButton flips its checked state before calling onClick, so isChecked is the state
		// after the tap.
		boolean isChecked = ((ToggleButton) v).isChecked();
		
		// The filter click listeners are detached while the switch runs and are attached again at
		// the end of the method in every case.
		toggleSepia.setOnClickListener(null);
		toggleBlackWhite.setOnClickListener(null);
		toggleBrightenColor.setOnClickListener(null);		
		
		switch (v.getId()) {
			case R.id.btn_brighten_color:
				// Tapping an unchecked filter clears the other two. Tapping the only checked one
				// turns it off, and the else branch turns it back on. For example, with only
				// brighten on, a tap on brighten leaves brighten on.
				if (isChecked) {
					toggleSepia.setChecked(false);
					toggleBlackWhite.setChecked(false);
				} else if (!isChecked && !toggleSepia.isChecked() && !toggleBlackWhite.isChecked()) {
					toggleBrightenColor.setChecked(true);
				}
				break;
			case R.id.btn_sepia:
				if (isChecked) {
					toggleBrightenColor.setChecked(false);
					toggleBlackWhite.setChecked(false);
				} else if (!isChecked && !toggleBrightenColor.isChecked() && !toggleBlackWhite.isChecked()) {
					toggleSepia.setChecked(true);
				}
				break;
			case R.id.btn_black_white:
				if (isChecked) {
					toggleSepia.setChecked(false);
					toggleBrightenColor.setChecked(false);
				} else if (!isChecked && !toggleSepia.isChecked() && !toggleBrightenColor.isChecked()) {
					toggleBlackWhite.setChecked(true);
				}
				break;
	
			default:
				break;
		}
			
			toggleSepia.setOnClickListener(this);
			toggleBlackWhite.setOnClickListener(this);
			toggleBrightenColor.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only two result codes act: RESULT_SAVED copies "dialogText" into the tag and
		// RESULT_REMOVED removes it from the image. Any other code, such as a cancel, leaves the
		// tag as it is.
		if(requestCode == ADD_TAG_REQUEST_CODE){
			if(resultCode == AddTagActivity.RESULT_SAVED){
				String message = data.getStringExtra("dialogText");
				selectedTag.setMessage(message);
			}
			else if(resultCode == AddTagActivity.RESULT_REMOVED){
				imageView.deleteTag(selectedTag);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unchecking the panel toggles also fires onCheckedChanged, which hides the panels as well.
	 */
	private void hideLayouts(){		
		if(layoutColors.getVisibility() ==  View.VISIBLE)
			layoutColors.setVisibility(View.GONE);
		if(layoutHelp.getVisibility() ==  View.VISIBLE)
			layoutHelp.setVisibility(View.GONE);
		toggleHelp.setChecked(false);
		toggleColorOp.setChecked(false);
	}
	
	/******************************************************/
	/** PinableImageView Callback **/
	/******************************************************/	
	@Override
	public void onTagCreated(TagBox tag) {
		hideLayouts();		
		selectedTag = tag;
		Intent intent = new Intent(getActivity(), AddTagActivity.class);
		// A new tag has no message yet, so only its number is passed to the editor.
		intent.putExtra("dialogNumber", tag.getNumber());
		startActivityForResult(intent, ADD_TAG_REQUEST_CODE);
	}

	@Override
	public void onTagCreationFailed() {

	}

	@Override
	public void onTagClicked(TagBox tag) {
		hideLayouts();
		selectedTag = tag;
		Intent intent = new Intent(getActivity(), AddTagActivity.class);
		intent.putExtra("dialogNumber", tag.getNumber());
		// Unlike a new tag, a tapped tag also sends its current message, so the editor opens with
		// it filled in.
		intent.putExtra("dialogText", tag.getMessage());
		startActivityForResult(intent, ADD_TAG_REQUEST_CODE);
	}

	@Override
	public void onEditListUnavailble(MotionEvent event) {}
}
