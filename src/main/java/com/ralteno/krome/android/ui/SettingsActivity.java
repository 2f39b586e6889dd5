/*
 * Shows the settings layout with an up arrow in the action bar and otherwise relies on
 * BaseActivity.
 */
package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.ralteno.krome.android.R;

public class SettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_settings);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
