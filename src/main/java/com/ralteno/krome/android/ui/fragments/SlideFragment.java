/*
 * Shows one image resource in a fragment, keeping the chosen resource id in imageRes so it can be
 * set before or after the view exists. setImageRes applies the id at once when the ImageView is
 * present, onViewCreated applies an id stored earlier, and preloadImage records the id and loads
 * the image into Picasso's cache without touching the view.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralteno.krome.android.R;
import com.squareup.picasso.Picasso;

public class SlideFragment extends BaseFragment {
	private ImageView imageView;
	/**
	 * -1 means no image chosen; both onViewCreated and setImageRes skip applying it.
	 */
	public int imageRes = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_imageview_holder, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		imageView = (ImageView)view.findViewById(R.id.imageview);
		if (imageRes != -1) {
			imageView.setImageResource(imageRes);
		}
	}

	/**
	 * Updates the image being rendered.
	 * @param res Image resource for the image.
	 */
	public void setImageRes(int res) {
		this.imageRes = res;
		// imageView stays null until onViewCreated, so an id set earlier is only stored here and
		// applied there.
		if (imageRes != -1 && imageView != null) {
			imageView.setImageResource(imageRes);
		}
	}

	public void preloadImage(int res) {
		imageRes = res;

		// fetch only warms Picasso's cache; it needs the fragment attached so getActivity supplies
		// a context.
		Picasso.with(getActivity()).load(imageRes).fetch();
	}
}
