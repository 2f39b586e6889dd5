/*
 * Shows the about screen: onCreate inflates a layout with one container, turns on the action bar's
 * up arrow and puts an AboutFragment into root_view.
 */
package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.fragments.AboutFragment;

public class AboutActivity extends BaseActivity {
	
	private Fragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_frame_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// fragment is null on every fresh instance, so a new AboutFragment is built each time, and
		// replace removes whatever root_view already holds.
		if(fragment == null){
			fragment = Fragment.instantiate(this, AboutFragment.class.getName());
		}
		ft.replace(R.id.root_view, fragment);
		ft.commit();
		
	}

}
