/*
 * Shows a grid of every lookbook held by the hosting LookbooksActivity, with images resolved
 * against the activity's lookbook base URL. A tap passes only the grid position to the activity's
 * onLookbookClick, so positions must match the activity's list order.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.LookbookGalleryAdapter;
import com.ralteno.krome.android.entities.Lookbook;
import com.ralteno.krome.android.ui.LookbooksActivity;

import java.util.List;

public class LookbookGalleryFragment extends BaseFragment {

	GridView mList;
	LookbookGalleryAdapter mAdapter;
	String baseURL;
	List<Lookbook> lookbooks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lookbook_gallery, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mList = (GridView)view.findViewById(R.id.list);
		
		// With any other host activity, lookbooks and baseURL stay null and are passed to the
		// adapter as they are.
		if(getActivity() instanceof LookbooksActivity){
			lookbooks = ((LookbooksActivity)getActivity()).getLookbooks();
			baseURL = ((LookbooksActivity)getActivity()).getLookbookBaseURL();
		}
		
		mAdapter = new LookbookGalleryAdapter(getActivity(), lookbooks, baseURL);
		mList.setAdapter(mAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(getActivity() instanceof LookbooksActivity){
					((LookbooksActivity)getActivity()).onLookbookClick(position);
				}
			}
		});
		
	}
	
}
