/*
 * Runs the app's side drawer as a list of NavigationFragment instances built once in getData and
 * reused on every tap. A tap records the position and asks MainActivity to show that fragment. The
 * position is saved under "position" and, on restore, the same fragment is shown again.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.NavigationFragmentsAdapter;
import com.ralteno.krome.android.ui.MainActivity;

import java.util.ArrayList;

/**
 * Navigation drawer listing seven fragments, with a non-selectable credits footer below them.
 */
public class NavigationDrawerListFragment extends BaseAdapterListFragment<NavigationFragment>{

	private int lastSelectedItem;
	private NavigationFragmentsAdapter mAdapter;
	private ArrayList<NavigationFragment> mData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		view.setBackgroundResource(R.color.actionbar_background);
		// The footer row sits after the last fragment, at index mData.size().
		View footer = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.footer_credits, null,true);
		((ListView) mListView).setDivider(null);
		((ListView) mListView).setDividerHeight(0);
		((ListView) mListView).addFooterView(footer, null, false);
		
		return view;
	}

	@Override
	public Bundle saveInstanceState() {
		Bundle outState = super.saveInstanceState();
		outState.putInt("position",lastSelectedItem);
		return outState;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
		// With no saved bundle, lastSelectedItem keeps its current value (0 on a new instance),
		// and the replace call still runs. So a fresh drawer shows the first entry.
		if(savedInstanceState !=null ){			
			lastSelectedItem = savedInstanceState.getInt("position");
		}
		((MainActivity)getActivity()).replaceNavigationFragment((Fragment) getData().get(lastSelectedItem));
	}
	
	@Override
	public NavigationFragmentsAdapter onPrepareListAdapter() {

		mAdapter = new NavigationFragmentsAdapter(getActivity(), mData);
		return mAdapter;
	}
	

	@Override
	public ArrayList<NavigationFragment> getData() {
		// The fragments are created only on the first call, so every later call returns the same
		// instances and the same order.
		if(mData == null){
			mData = new ArrayList<NavigationFragment>();
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), HomeFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), MyOrdersFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), NewsfeedFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), FeedbackFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), HelpFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), SettingsFragment.class.getName()));
			mData.add((NavigationFragment) Fragment.instantiate(getActivity(), SubscriptionsListFragment.class.getName()));
		}
		return mData;
	}
	
	@Override
	protected int getEmptyTextResId() {
		return 0;
	}

	@Override
	public void onListItemClick(AdapterView<ListAdapter> l, View v, int position,
			long id) {

		super.onListItemClick(l,v,position, id);
		
		// This check drops the footer position. With seven entries the footer is at position 7,
		// which fails 7 < 7.
		if(position<mData.size()){
			lastSelectedItem = position;
			Fragment frag = (Fragment)mData.get(position);
			
			// The newsfeed instance is reused across taps, so its link is set to null before it is
			// shown from the drawer.
			if(frag instanceof NewsfeedFragment){
				((NewsfeedFragment)frag).setLink(null);
			}
			((MainActivity)getActivity()).replaceNavigationFragment(frag);
		}

	}

	public void refreshAdapter() {
		// Any exception, including one from mAdapter being null before the adapter is prepared, is
		// printed and ignored.
		try{
			mAdapter.notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
