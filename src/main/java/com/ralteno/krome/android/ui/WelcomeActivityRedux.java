/*
 * Runs the same welcome flow as the pager version, but with a single fragment in the content frame
 * that is swapped for a fresh instance with fade animations. A slideshow fragment comes first and
 * a login fragment next, unless the login-only extra starts directly on login. Mixpanel "Welcome
 * page" events mark the first and last page. They are skipped when the intent turns tracking off,
 * and replay turns them off for the rest of this screen's life.
 */
package com.ralteno.krome.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.fragments.SlideshowFragment;
import com.ralteno.krome.android.ui.fragments.SlideshowLoginFragment;
import com.ralteno.krome.android.utils.Utils;

import org.json.JSONObject;

public class WelcomeActivityRedux extends BaseActivity {
    public static final String EXTRA_LOGIN_ONLY = "EXTRA_LOGIN_ONLY";
    public static final String EXTRA_DEMO = "EXTRA_DEMO";
    public static final String EXTRA_SHOULD_TRACK = "EXTRA_SHOULD_TRACK";

    private FragmentManager fragmentManager;
    private SlideshowFragment firstFragment;
    private SlideshowLoginFragment fragmentNext;
    /**
     * Stays true in login-only mode because the extra is read only on the slideshow path.
     */
    private boolean shouldTrack = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_single_fragment_holder);
        firstFragment = new SlideshowFragment();
        
        fragmentManager = getSupportFragmentManager();

        fragmentNext = new SlideshowLoginFragment();
        
        // A demo launch turns the login slideshow off; otherwise it is on.
        if (getIntent().getBooleanExtra(EXTRA_DEMO, false)) {
            fragmentNext.setLoginSlideshow(false);
        } else {
            fragmentNext.setLoginSlideshow(true);
        }

        if (getIntent().getBooleanExtra(EXTRA_LOGIN_ONLY, false)) {
            // Login-only mode adds the login fragment at once and sends no first-page event.
            fragmentManager.beginTransaction().add(R.id.content_frame, fragmentNext).commit();
        } else {
            shouldTrack = getIntent().getBooleanExtra(EXTRA_SHOULD_TRACK, true);
            if (shouldTrack) {
                JSONObject params = Utils.jsonBuilder("Welcome page", "first");
                MixpanelHelper.trackEvent("Welcome page", params);
            }
            fragmentManager.beginTransaction().add(R.id.content_frame, firstFragment).commit();
        }
    }

    public void showNext() {
        // The event is sent on the calling thread before the swap is posted to the UI thread.
        if (shouldTrack) {
            JSONObject params = Utils.jsonBuilder("Welcome page", "last");
            MixpanelHelper.trackEvent("Welcome page", params);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new login fragment replaces the current one and copies its login-slideshow
                // setting. Only the add transaction carries the fade animations; the old fragment
                // is removed in a separate transaction without them.
                SlideshowLoginFragment old = fragmentNext;

                fragmentNext = new SlideshowLoginFragment();

                fragmentNext.setLoginSlideshow(old.isLoginSlideshow());

                fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .add(R.id.content_frame, fragmentNext).commit();
                fragmentManager.beginTransaction().remove(old).commit();
            }
        });                
        
    }

    public void replay() {
        // Turning tracking off here means a showNext after a replay sends no "last" event.
        shouldTrack = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The slideshow restarts as a fresh fragment instance added over the old one,
                // which is then removed.
                SlideshowFragment old = firstFragment;

                firstFragment = new SlideshowFragment();

                fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .add(R.id.content_frame, firstFragment).commit();
                fragmentManager.beginTransaction().remove(old).commit();
            }
        });        
        
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
