/*
 * Help screen that shows an expandable FAQ list and a button opening the help center in a browser.
 * Questions and answers come from two string array resources passed side by side to FaqsAdapter. A
 * group expand listener keeps at most one answer open by collapsing the group that was open
 * before. As a NavigationFragment it supplies its title, name and icon, and it sets the action bar
 * title when the view is created.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.FaqsAdapter;
import com.ralteno.krome.android.tracking.AnalyticsHelper;

import java.util.Arrays;
import java.util.List;

public class HelpFragment extends BaseFragment implements NavigationFragment {

	FaqsAdapter mAdapter;
	ExpandableListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		AnalyticsHelper.trackScreenview("Help");

		mList = (ExpandableListView) view.findViewById(android.R.id.list);
		// The two arrays are handed to the adapter as parallel lists, so their order pairs each
		// question with its answer by position.
		String[] questionArray = getResources().getStringArray(R.array.faqs_array);
		List<String> questions = Arrays.asList(questionArray);
		String[] answerArray = getResources().getStringArray(R.array.faqs_answer);
		List<String> answers = Arrays.asList(answerArray);
		mAdapter = new FaqsAdapter(getActivity(), questions, answers);
		mList.setAdapter(mAdapter);
		mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Holds the last expanded group; -1 means none has been expanded yet.
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding a new group collapses the previous one; for example, opening group 2
				// while group 0 is open collapses 0.
				if (groupPosition != previousGroup)
					mList.collapseGroup(previousGroup);
				previousGroup = groupPosition;
			}
		});
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));
		View emailButton = view.findViewById(R.id.btn_email_us);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the help center page in whatever app handles web links.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-center.example/hc/en-us"));
				startActivity(browserIntent);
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
		return ctx.getString(R.string.title_help);
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_help;
	}

	@Override
	public boolean isTitle() {
		return false;
	}

}
