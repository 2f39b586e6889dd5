/*
 * Builds one tutorial page for each HowWorksWelcomePageType value and shows the pages in a
 * ViewPager with a depth transition. Each page learns its type from its arguments under ENUM_KEY.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralteno.android.transformers.DepthPageTransformer;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.PagerAdapter;

import java.util.ArrayList;

/**
 * "How it works" inside the main screen: the same four tutorial pages as
 * HowWorksWelcomeActivity, in a pager.
 */
public class HowWorksFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_works_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Pages appear in the order the enum declares its values.
        for (HowItWorksWelcomeFragment.HowWorksWelcomePageType type : HowItWorksWelcomeFragment.HowWorksWelcomePageType.values()) {
            Fragment page = new HowItWorksWelcomeFragment();
            Bundle args = new Bundle();
            // The type goes in the arguments because fragment arguments survive the page being
            // recreated.
            args.putSerializable(HowItWorksWelcomeFragment.ENUM_KEY, type);
            page.setArguments(args);
            fragments.add(page);
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager_images);
        // Keeps two pages on each side alive. From the second or third of the four pages, every
        // page stays in memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The child manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments));

        super.onViewCreated(view, savedInstanceState);
    }
}
