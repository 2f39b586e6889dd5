/*
 * Shows a grid of the designs of one lookbook. The lookbook is chosen by the
 * FIELD_SELECTED_LOOKBOOK_POSITION argument from the list held by the hosting LookbooksActivity.
 * The grid adapter gets those designs and an image base URL made from the activity's base URL and
 * the lookbook's code. A tap on a design is passed back to the activity with the lookbook and the
 * tapped position.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.LookbookDesignGalleryAdapter;
import com.ralteno.krome.android.entities.Lookbook;
import com.ralteno.krome.android.ui.LookbooksActivity;

import java.util.List;

public class LookbookDesignGalleryFragment extends BaseFragment {
	
	public static final String
	FIELD_SELECTED_LOOKBOOK_POSITION = "FIELD_SELECTED_LOOKBOOK_POSITION";
	
	private GridView mList;
	private LookbookDesignGalleryAdapter mAdapter;
	private List<Lookbook.LookbookDesign> designs;
	private Lookbook lookbook;
	private int selectedLookbookPosition;
	private String baseURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lookbook_gallery, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// A missing argument selects the first lookbook, position 0.
		selectedLookbookPosition = getArguments().getInt(FIELD_SELECTED_LOOKBOOK_POSITION,0);
		
		mList = (GridView)view.findViewById(R.id.list);
		// With any other host activity, designs and baseURL stay null, and the adapter is built
		// with those nulls.
		if(getActivity() instanceof LookbooksActivity){
			lookbook = ((LookbooksActivity)getActivity()).getLookbooks().get(selectedLookbookPosition);
			designs = lookbook.getDesigns();
			// For example, a base of "lookbooks" and a code of "spring" give "lookbooks/spring/".
			baseURL = String.format("%s/%s/", ((LookbooksActivity)getActivity()).getLookbookBaseURL(), lookbook.getCode());
		}
		
		mAdapter = new LookbookDesignGalleryAdapter(getActivity(), designs, baseURL);
		mList.setAdapter(mAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The host is checked again at tap time, because getActivity() may differ from the
				// one seen at view creation.
				if(getActivity() instanceof LookbooksActivity){
					((LookbooksActivity)getActivity()).onDesignClick(lookbook,position);
				}
			}
		});
	}
	
}
