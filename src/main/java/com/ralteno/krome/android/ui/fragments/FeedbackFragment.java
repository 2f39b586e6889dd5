/*
 * Lets a signed-in user send a star rating with optional comments, then offers a follow-up action
 * that depends on the rating. The submit handler checks the user and the stars, records in
 * goToGooglePlay whether the rating was high, and sends the request through RateAppService.
 * onServiceExecuted then tracks the event, clears the comments and shows a prompt whose text and
 * button follow that flag. onPositiveClick reads the same flag to open the store listing or an
 * email chooser, so the flag must be set before the request is sent.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.utils.AlertFragmentHelper;
import com.ralteno.krome.android.utils.Utils;
import com.ralteno.krome.android.webservices.RateAppService;

public class FeedbackFragment extends BaseFragment implements NavigationFragment {

	/**
	 * Identifies the post-rating prompt so onPositiveClick reacts only to that dialog.
	 */
	private static final int DIALOG_COMMENT = 123;
	/**
	 * Written on submit and read later by both callbacks, so it holds the most recently sent
	 * rating.
	 */
	private boolean goToGooglePlay = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));
		
		final EditText editComments = (EditText) view.findViewById(R.id.edit_comments);
		final RatingBar rating = (RatingBar) view.findViewById(R.id.rating_krome);
		Button buttonRate = (Button) view.findViewById(R.id.btn_submit);
		buttonRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A positive id is treated as signed in; otherwise no request is made.
				if (User.getInstance().getId() > 0) {
					// The cast truncates, so a half star (0.5) becomes 0 and is rejected below.
					int stars = (int) rating.getRating();
					if (stars > 0) {
						// For example, 4 or 5 stars lead to the store prompt, 1 to 3 stars to the
						// email prompt.
						goToGooglePlay = (stars >= 4);
						RateAppService.executeRequest(FeedbackFragment.this, stars, editComments.getText().toString());
					} else {
						AlertFragmentHelper.showAlertDialog(getActivity(), "You can't rate the app with 0 stars", "Oops");
					}
				} else {
					AlertFragmentHelper.showAlertDialog(getActivity(), "Please sign in first to rate our app.", "Oops");
				}
			}
		});
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle(Context ctx) {
		return getName(ctx);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.title_feedback);
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_feedback;
	}

	@Override
	public boolean isTitle() {
		return false;
	}


	@Override
	public void onServiceExecuted(String serviceName, String response) {
		AnalyticsHelper.trackScreenview("Rate Our App");
		MixpanelHelper.trackEvent("Rate Our App");
		((EditText) getView().findViewById(R.id.edit_comments)).setText("");
		// With goToGooglePlay true the message and button invite a store rating; otherwise they
		// invite an emailed comment, and "no thanks" dismisses either.
		AlertFragmentHelper.showPrompt(getActivity(), goToGooglePlay? getActivity().getString(R.string.feedback_google_play):getActivity().getString(R.string.feedback_email), FeedbackFragment.this, DIALOG_COMMENT, getActivity().getString(R.string.thank_you), goToGooglePlay ? getActivity().getString(R.string.rate_it_now) : getActivity().getString(R.string.comment), getActivity().getString(R.string.no_thanks));
		super.onServiceExecuted(serviceName, response);
	}

	@Override
	public void onPositiveClick(int idDialog) {
		if (idDialog == DIALOG_COMMENT) {
			if (goToGooglePlay) {
				Utils.goToMarket(getActivity());
			} else {
				// The message/rfc822 type limits the choice to apps that send email messages.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));

				// The chooser lists every matching app each time instead of using a saved default.
				startActivity(Intent.createChooser(intent, "Send Email"));
			}
		}
		super.onPositiveClick(idDialog);
	}
}
