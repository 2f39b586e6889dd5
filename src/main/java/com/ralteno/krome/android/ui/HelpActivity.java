package com.ralteno.krome.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.fragments.HelpFragment;

/**
 * Stand-alone host of the FAQ screen, opened from the help menus outside the drawer.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_frame_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment = Fragment.instantiate(this, HelpFragment.class.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view, fragment).commit();
    }
}
