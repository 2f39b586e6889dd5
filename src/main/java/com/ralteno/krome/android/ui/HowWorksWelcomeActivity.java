/*
 * Shows a four-page how-it-works walkthrough in a ViewPager, where each page is a
 * HowItWorksWelcomeFragment given its page type in its arguments. onCreate builds the fragments,
 * the adapter, the page transformer and a single button. That button moves forward one page, or
 * leaves through onBackPressed on the last page. Page changes arrive in onPageSelected(int), which
 * repaints the indicator dots and switches the button label between next and done. A fragment can
 * also ask to move forward through the overload that takes a page type, and the options menu
 * offers up navigation and a help screen.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralteno.android.transformers.DepthPageTransformer;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.PagerAdapter;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.ui.fragments.HowItWorksWelcomeFragment;

import java.util.ArrayList;

/**
 * Activity allowing user to navigate the how-it-works welcome pages.
 */
public class HowWorksWelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, HowItWorksWelcomeFragment.HowWorksWelcomeListener {

    // pager view
    private ViewPager viewPager;
    // pager adapter
    private PagerAdapter pagerAdapter;
    // dots
    private LinearLayout dotsLayout;
    // button
    private Button button;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_welcome_how_works);

        // The help menu entry below reports this same screen name with "/FAQs" appended.
        AnalyticsHelper.trackScreenview("Retouch Options");

        viewPager = (ViewPager) findViewById(R.id.pager_images);

        ArrayList<Fragment> fragments = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keeps up to two pages on each side of the current one alive, so nearby pages are not
        // torn down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);

        // The order of insertion sets each page's index, from first at 0 to fourth at 3. The
        // hard-coded 3 in the button handler and in onPageSelected depends on this. Every fragment
        // gets its page type under the same "EUM_KEY" argument.
        Fragment howItWorksWelcomeFragment1 = new HowItWorksWelcomeFragment();
        Bundle args1 = new Bundle();
        args1.putSerializable("EUM_KEY", HowItWorksWelcomeFragment.HowWorksWelcomePageType.first);
        howItWorksWelcomeFragment1.setArguments(args1);
        fragments.add(howItWorksWelcomeFragment1);

        Fragment howItWorksWelcomeFragment2 = new HowItWorksWelcomeFragment();
        Bundle args2 = new Bundle();
        args2.putSerializable("EUM_KEY", HowItWorksWelcomeFragment.HowWorksWelcomePageType.second);
        howItWorksWelcomeFragment2.setArguments(args2);
        fragments.add(howItWorksWelcomeFragment2);

        Fragment howItWorksWelcomeFragment3 = new HowItWorksWelcomeFragment();
        Bundle args3 = new Bundle();
        args3.putSerializable("EUM_KEY", HowItWorksWelcomeFragment.HowWorksWelcomePageType.third);
        howItWorksWelcomeFragment3.setArguments(args3);
        fragments.add(howItWorksWelcomeFragment3);

        Fragment howItWorksWelcomeFragment4 = new HowItWorksWelcomeFragment();
        Bundle args4 = new Bundle();
        args4.putSerializable("EUM_KEY", HowItWorksWelcomeFragment.HowWorksWelcomePageType.fourth);
        howItWorksWelcomeFragment4.setArguments(args4);
        fragments.add(howItWorksWelcomeFragment4);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        // set the transformer
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // set the adapter
        viewPager.setAdapter(pagerAdapter);

        // set onPageChange
        viewPager.setOnPageChangeListener(this);

        button = (Button) findViewById(R.id.btn_view_faqs);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 3 is the last of the four pages, so on pages 0 to 2 a click moves forward
                // by one, and on the last page it acts like Back and closes the walkthrough.
                // Example: on page 2 a click selects page 3, and that selection then relabels this
                // button as done.
                if (viewPager.getCurrentItem() < 3){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
                else
                {
                    onBackPressed();
                }
            }
        });

        // onPageSelected casts every child of this layout to ImageView and matches them to pages
        // by child index.
        dotsLayout = (LinearLayout) findViewById(R.id.pager_indicator_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, even an unmatched one, so the menu event is always reported as
        // consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_help:
                AnalyticsHelper.trackScreenview("Retouch Options/FAQs");
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * These lifecycle overrides only delegate to the superclass, and onCreate rebuilds the pager
     * and its adapter each time the activity is created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Left empty because only page selection changes the screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the dot whose child index equals the selected page and greys all the others. The
     * button reads done only on index 3. Example: selecting 1 turns child 1 orange and children 0,
     * 2 and 3 grey.
     */
    @Override
    public void onPageSelected(int i) {
        for (int index = 0; index < dotsLayout.getChildCount(); index++) {
            ImageView imageView;

            imageView = (ImageView) dotsLayout.getChildAt(index);
            if (index == i) {
                imageView.setImageResource(R.drawable.dot_orange); //set color for selected dot.
            } else {
                imageView.setImageResource(R.drawable.dot_grey); //set color for unselected dot.
            }
        }

        if (i == 3)
        {
            button.setText(R.string.done);
        }
        else
        {
            button.setText(R.string.next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * A fragment calls this with its own page type. When the type's value is below the adapter's
     * count, the pager animates to the page after that value. Example: a value of 1 moves the
     * pager to page 2.
     */
    @Override
    public void onPageSelected(HowItWorksWelcomeFragment.HowWorksWelcomePageType pageType) {
        int page = pageType.value;

        if (page < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(page + 1, true);
        }
    }
}
