/*
 * Abstract base that pairs a TabHost with a ViewPager. Subclasses supply the tab titles and the
 * page fragments, and tab i shows page i. A change on either side moves the other through the
 * listener callbacks. The current tab's tag is saved with the instance state and restored when the
 * view is rebuilt, so titles and fragments must match in order and count.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.adapters.PagerAdapter;

import java.util.List;

public abstract class TabsFragment extends BaseFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{
	/**
	 * Set in initialiseTabHost, so it is null until onCreateView has run.
	 */
	private TabHost mTabHost;
    protected ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        // Tabs are created before the pager, so mViewPager is still null while tabs are being
        // added.
        createView(view);

        if (savedInstanceState != null) {
            // The tag is the tab title, so restoring selects the tab with the saved title; the
            // tab-change listener then moves the pager to match.
            getTabHost().setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        return view;
    }

    private void createView(View view) {
        initialiseTabHost(view);
        intializeViewPager(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fragment whose view was never created has no tab host, and so no tab to save.
        if (getTabHost() != null) {
            outState.putString("tab", getTabHost().getCurrentTabTag());
        }
        super.onSaveInstanceState(outState);
    }

    private void intializeViewPager(View view){

        List<Fragment> fragments = getFragments();
        // Pages are held as child fragments of this fragment.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // Registers this fragment so that swiping pages updates the selected tab.
        mViewPager.setOnPageChangeListener(this);
    }

    private void initialiseTabHost(View view) {
        mTabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added to the host.
        getTabHost().setup();

        String [] tabsTitles = getTabTitles();

        for(int i = 0; i<tabsTitles.length;i++){
            String title = tabsTitles[i];
            // Each title serves as both the tab's tag and the text of its indicator view.
            addTab(getActivity(), getTabHost(), getTabHost().newTabSpec(title).setIndicator(createTabView(getActivity(), title)));
        }
        getTabHost().setOnTabChangedListener(this);
    }

    protected abstract String[] getTabTitles();

    protected abstract List<Fragment> getFragments();

    public Fragment getFragmentAtIndex(int index){
		// Finds the pager through the current view, and returns null when there is no view or when
		// its adapter is not the app's PagerAdapter.
		android.support.v4.view.PagerAdapter adapter = getView() == null ? null : ((ViewPager)getView().findViewById(R.id.viewpager)).getAdapter();
   	    return adapter instanceof PagerAdapter ? ((PagerAdapter) adapter).getItem(index) : null;
       }

    public int getFragmentsCount() {
        android.support.v4.view.PagerAdapter adapter = getView() == null ? null : ((ViewPager)getView().findViewById(R.id.viewpager)).getAdapter();
        // Returns 0 in the same cases in which getFragmentAtIndex returns null.
        return adapter instanceof PagerAdapter ? ((PagerAdapter) adapter).getCount() : 0;
    }

	private static View createTabView(final Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_indicator_holo, null, false);
        setTabtTitleForTabView(view, text);
        return view;
    }

    protected static void setTabtTitleForTabView(View view, String text){
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        tv.setText(text);
    }
    
	private static void addTab(Activity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
		// Tab content comes from TabFactory, while the visible pages are the pager's fragments.
		tabSpec.setContent(new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	// Move the pager to the tab that was clicked
	@Override
	public void onTabChanged(String tag) {
		int pos = this.getTabHost().getCurrentTab();
		this.mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
        // Do nothing
	}
	@Override
	public void onPageSelected(int position) {
		// Change the current tab to correspond to the ViewPage position
        this.getTabHost().setCurrentTab(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
        // Do nothing
	}

    public void setCurrentTab(int cur){
        this.getTabHost().setCurrentTab(cur);
    }

    public int getCurrentTab(){
        return getTabHost().getCurrentTab();
    }

    public TabHost getTabHost(){
        return this.mTabHost;
    }
}
