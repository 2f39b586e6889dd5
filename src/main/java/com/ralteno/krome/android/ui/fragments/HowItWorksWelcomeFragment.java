/*
 * One page of a four-step tutorial, configured by a HowWorksWelcomePageType passed in the fragment
 * arguments. onCreate reads the type, onCreateView fills a shared layout with that step's title,
 * message and image, and onViewCreated makes the whole page report its type to the host listener
 * on tap. The first and fourth pages also log tutorial start and completion events. The type must
 * be in the arguments before onCreate runs, since every later method depends on it.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;

public class HowItWorksWelcomeFragment extends BaseFragment {

	/**
	 * Each constant's value equals its position, from 0 for first to 3 for fourth.
	 */
	public enum HowWorksWelcomePageType {
		first(0),
		second(1),
		third(2),
		fourth(3);

		public int value;

		HowWorksWelcomePageType(int value) {
			this.value = value;
		}
	}

	public static final String ENUM_KEY = "EUM_KEY";

	/**
	 * Implemented by the host activity to learn which tutorial page was tapped.
	 */
	public interface HowWorksWelcomeListener {
		void onPageSelected(HowWorksWelcomePageType pageType);
	}

	private HowWorksWelcomePageType type = HowWorksWelcomePageType.first;

	private HowWorksWelcomeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments bundle must carry a HowWorksWelcomePageType under ENUM_KEY; it replaces
		// the first default.
		type = (HowWorksWelcomePageType) getArguments().getSerializable(ENUM_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_how_works_first, container, false);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		ImageView image = (ImageView) view.findViewById(R.id.image);

		// All four pages share one layout; only the texts and image change, and first falls to the
		// default branch.
		switch (type) {
			case second:
				title.setText(R.string.welcome_screen_2_title);
				message.setText(R.string.welcome_screen_2_message);
				image.setImageResource(R.drawable.how_it_works_step_2);
				break;
			case third:
				title.setText(R.string.welcome_screen_3_title);
				message.setText(R.string.welcome_screen_3_message);
				image.setImageResource(R.drawable.how_it_works_step_3);
				break;
			case fourth:
				title.setText(R.string.welcome_screen_4_title);
				message.setText(R.string.welcome_screen_4_message);
				image.setImageResource(R.drawable.how_it_works_step_4);
				break;
			default:
				title.setText(R.string.welcome_screen_1_title);
				message.setText(R.string.welcome_screen_1_message);
				image.setImageResource(R.drawable.how_it_works_step_1);
				break;

		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof HowWorksWelcomeListener) {
			listener = (HowWorksWelcomeListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the page type, not a position, so the host decides what a tap on each
				// page means.
				listener.onPageSelected(type);
			}
		});


		// Runs on every view creation, so returning to the first or fourth page logs the event
		// again.
		if (type == HowWorksWelcomePageType.first) {
			MixpanelHelper.trackTutorial("Started");
			AnalyticsHelper.trackScreenview("Tutorial/Started");
		} else if (type == HowWorksWelcomePageType.fourth) {
			MixpanelHelper.trackTutorial("Completed");
			AnalyticsHelper.trackScreenview("Tutorial/Completed");
		}

		super.onViewCreated(view, savedInstanceState);
	}
}
