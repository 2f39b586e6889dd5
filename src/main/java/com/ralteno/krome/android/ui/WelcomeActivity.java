/*
 * Shows a two-page welcome pager, a slideshow page and then a login page, with a fade transition
 * between them. The login-only extra jumps straight to the login page on every resume. Back sends
 * the whole task to the background instead of closing the screen. showNext and replay post page
 * changes to the UI thread, so they may be called from any thread.
 */
package com.ralteno.krome.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.ralteno.android.transformers.FadePageTransformer;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.PagerAdapter;
import com.ralteno.krome.android.ui.fragments.SlideshowFragment;
import com.ralteno.krome.android.ui.fragments.SlideshowLoginFragment;
import com.ralteno.krome.android.ui.fragments.WelcomeFragment;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
    public static final String EXTRA_LOGIN_ONLY = "EXTRA_LOGIN_ONLY";
    public static final String EXTRA_DEMO = "EXTRA_DEMO";
    
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private boolean shouldLoginOnly;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.welcomePager);
        viewPager.setEnabled(false);
        viewPager.setClickable(false);
        Fragment firstPage;
        Fragment lastPage;
        // Page order matters: index 0 is the slideshow and index 1 the login page that onResume
        // and showNext move to.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        shouldLoginOnly = getIntent().getBooleanExtra(EXTRA_LOGIN_ONLY, false);
        
        firstPage = new SlideshowFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(WelcomeFragment.ENUM_KEY, WelcomeFragment.WelcomePageType.first);
        firstPage.setArguments(arguments);
        fragments.add(firstPage);

        boolean demo = getIntent().getBooleanExtra(EXTRA_DEMO, false);
        lastPage = new SlideshowLoginFragment();
        // A demo launch turns the login slideshow off on the last page.
        if (demo) {
            ((SlideshowLoginFragment)lastPage).setLoginSlideshow(!demo);
        }
        Bundle arguments2 = new Bundle();
        arguments2.putSerializable(WelcomeFragment.ENUM_KEY, WelcomeFragment.WelcomePageType.third);
        lastPage.setArguments(arguments2);
        
        fragments.add(lastPage);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setPageTransformer(true, new FadePageTransformer());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen without an options menu.
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen in login-only mode always lands on the
        // login page.
        if (shouldLoginOnly) {
            viewPager.setCurrentItem(1);
        }
    }
    
    @Override
    public void onBackPressed() {
        // The activity stays alive underneath; the app goes to the background rather than leaving
        // the welcome flow.
        moveTaskToBack(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void showNext() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pos = viewPager.getCurrentItem();
                // With two pages, position 0 moves to 1; on the last page the index passed is past
                // the end, which ViewPager clamps, so the page stays put.
                if (pos < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(pos + 1, true);
                }
            }
        });
    }


    public void replay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, true);
            }
        });        
    }
}
