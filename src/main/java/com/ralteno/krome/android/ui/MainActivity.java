/*
 * Hosts the main screen. A navigation drawer and a bottom tab bar both swap fragments into
 * content_frame. The tabs map to positions in the drawer fragment's data list, so that list's
 * order decides which screen each tab opens. Intent extras are read once in onResume and then
 * removed, so they do not fire again on a later resume. Most show* methods find their fragment in
 * the drawer's list and go through replaceNavigationFragment, which closes the drawer, pushes a
 * back-stack entry and sets the title. State of the drawer and content fragments is saved as
 * bundles and handed back to them after recreation.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.tracking.NanigansHelper;
import com.ralteno.krome.android.ui.fragments.BaseFragment;
import com.ralteno.krome.android.ui.fragments.HelpFragment;
import com.ralteno.krome.android.ui.fragments.HomeFragment;
import com.ralteno.krome.android.ui.fragments.HowWorksFragment;
import com.ralteno.krome.android.ui.fragments.MyOrdersFragment;
import com.ralteno.krome.android.ui.fragments.NavigationDrawerListFragment;
import com.ralteno.krome.android.ui.fragments.NavigationFragment;
import com.ralteno.krome.android.ui.fragments.NewsfeedFragment;
import com.ralteno.krome.android.ui.fragments.SubscriptionsListFragment;
import com.ralteno.krome.android.utils.GalleryHelper;
import com.ralteno.krome.android.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String SHOW_HOME = "SHOW_HOME";
	/**
	 * SHOW_HOME, SHOW_NEWSFEED and START_ORDER are boolean extras read in onResume.
	 */
	public static final String SHOW_NEWSFEED = "SN";
	public final static String START_ORDER = "START_ORDER";
	/**
	 * SRC is used two ways. Its presence triggers notification tracking in onCreate, and an int
	 * value of 1 opens the newsfeed in onResume.
	 */
	public final static String SRC = "SRC";
	public final static String ORDER_ID = "ORDER_ID";

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private RelativeLayout mTabHome;
	private RelativeLayout mTabNewsFeed;
	private RelativeLayout mTabOrder;
	private RelativeLayout mTabMyOrders;
	private RelativeLayout mTabMore;

	private TextView mBadgeOrders;
	private TextView mBadgeMore;
	private TextView mBadgeNewsfeed;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.root_view);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

			public void onDrawerClosed(View view) {

			}

			// Refreshes the drawer list and computes the credits shown each time the drawer opens.
			// Promotion credits are added only for a user with a positive id, an unset orders flag
			// and a free-credits promotion. For example, 5.0 available plus a promotion value of
			// 10 shows 15.0, formatted by Utils.formatPrice.
			public void onDrawerOpened(View drawerView) {
				NavigationDrawerListFragment navDrawer = (NavigationDrawerListFragment) getSupportFragmentManager()
						.findFragmentByTag("nav_drawer");
				navDrawer.refreshAdapter();

				TextView creditsTextView = (TextView) drawerView.findViewById(R.id.text_credits);

				double credits = User.getInstance().getCreditsAvailable();

				if (User.getInstance().getId() > 0 && !Session.getInstance().isOrdersFlag()
						&& Session.getInstance().getPromotion().isFreeCredits())
					credits = credits + Session.getInstance().getPromotion().getValue();

				creditsTextView.setText(Utils.formatPrice(credits));
			}
		};

		if (getIntent().hasExtra(SRC)) {
			AnalyticsHelper.trackScreenview("Notification Opened");
			MixpanelHelper.trackEvent("Notification Opened");
		}

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.setHomeAsUpIndicator(R.drawable.krometheme_ic_navigation_drawer);

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mTabHome = (RelativeLayout) findViewById(R.id.tab_home);
		mTabNewsFeed = (RelativeLayout) findViewById(R.id.tab_newsfeed);
		mTabOrder = (RelativeLayout) findViewById(R.id.tab_order);
		mTabMyOrders = (RelativeLayout) findViewById(R.id.tab_my_orders);
		mTabMore = (RelativeLayout) findViewById(R.id.tab_more);

		mTabHome.setOnClickListener(this);
		mTabNewsFeed.setOnClickListener(this);
		mTabOrder.setOnClickListener(this);
		mTabMyOrders.setOnClickListener(this);
		mTabMore.setOnClickListener(this);

		mBadgeOrders = (TextView) findViewById(R.id.text_badge_orders);
		mBadgeMore = (TextView) findViewById(R.id.text_badge_more);
		mBadgeNewsfeed = (TextView) findViewById(R.id.text_badge_newsfeed);

	}

	@Override
	protected void onResume() {
		updateBadges();

		// A source value of 1 opens the newsfeed
		if (getIntent().getIntExtra(SRC, 0) == 1) {
			showNewsfeedFragment();
			getIntent().removeExtra(SRC);
		}

		if (getIntent().getBooleanExtra(MainActivity.SHOW_HOME, false)) {
			showHomeFragment();
			getIntent().removeExtra(MainActivity.SHOW_HOME);
		}

		if (getIntent().getBooleanExtra(MainActivity.SHOW_NEWSFEED, false)) {
			showHomeFragment();
			showNewsfeedFragment();
			getIntent().removeExtra(MainActivity.SHOW_NEWSFEED);
		}

		if (getIntent().getBooleanExtra(MainActivity.START_ORDER, false)) {

			Session session = Session.getInstance();

			// The free preview opens only for a first-time user whose promotion exists, is not
			// empty and is a free trial. In every other case the photo picker opens.
			if (session.getPromotion() == null || session.getPromotion().isEmpty() || !session.getPromotion().isFreeTrial()
					|| !session.isFirstTimeUser()) {
				GalleryHelper.openGalleryWithCamera(this, R.string.title_chooser);
			} else {
				Intent intent = new Intent(this, FreePreviewActivity.class);
				startActivity(intent);
			}

			getIntent().removeExtra(MainActivity.START_ORDER);
		}

		// super.onResume runs after the extras are handled, unlike most lifecycle overrides here,
		// which call super first.
		super.onResume();
	}

	/**
	 * Hides the orders and more badges. The newsfeed badge is hidden only when its tab is
	 * activated.
	 */
	private void updateBadges() {
		mBadgeOrders.setVisibility(View.GONE);

		mBadgeMore.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		MixpanelHelper.destroyMixpanelInstance();
		NanigansHelper.destroyNanigansInstance();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The drawer toggle gets the home button first. Only items it does not consume reach the
		// switch.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(settingsIntent);
				break;
			case R.id.menu_help:
				// Opens a fixed help page in the browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.com"));
				startActivity(browserIntent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();

		// An open drawer is closed before any fragment is popped.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			// Pops while more than one entry remains, so the last remaining screen exits the
			// activity rather than leaving content_frame empty.
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			} else {
				finish();
			}
		}
	}

	/**
	 * The argument must also implement NavigationFragment, or the cast used for the title throws
	 * ClassCastException.
	 */
	public void replaceNavigationFragment(Fragment navigationFragment) {
		mDrawerLayout.closeDrawer(findViewById(R.id.left_drawer));

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, navigationFragment).addToBackStack(null).commit();
		getSupportActionBar().setTitle(((NavigationFragment) navigationFragment).getTitle(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FragmentManager fm = getSupportFragmentManager();

		// Bundles are saved only when the content fragment is a BaseFragment. The drawer fragment
		// in left_drawer is then assumed to be one too. The keys must match those read in
		// onRestoreInstanceState.
		if (fm.findFragmentById(R.id.content_frame) instanceof BaseFragment) {
			outState.putBundle("leftDrawerState",
					((BaseFragment) fm.findFragmentById(R.id.left_drawer)).saveInstanceState());

			outState.putBundle("mainContentState",
					((BaseFragment) fm.findFragmentById(R.id.content_frame)).saveInstanceState());
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Any failure here, such as a missing fragment or one of another type, is printed and
		// ignored, leaving the fragments in their default state.
		if (savedInstanceState != null) {
			try {
				FragmentManager fm = getSupportFragmentManager();

				BaseFragment leftDrawerFragment = ((BaseFragment) fm.findFragmentById(R.id.left_drawer));
				leftDrawerFragment.onRestoreInstanceState(savedInstanceState.getBundle("leftDrawerState"));

				BaseFragment mainContentFragment = ((BaseFragment) fm.findFragmentById(R.id.content_frame));
				mainContentFragment.onRestoreInstanceState(savedInstanceState.getBundle("mainContentState"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// -1 means no fragment swap. The order tab opens the picker and the more tab opens the
		// drawer.
		int index = -1;

		Fragment navDrawer = getSupportFragmentManager().findFragmentByTag("nav_drawer");

		switch (v.getId()) {

		case R.id.tab_home:
			activateTab(v.getId());
			index = 0;
			break;

		case R.id.tab_my_orders:
			activateTab(v.getId());
			index = 1;
			break;

		case R.id.tab_newsfeed:
			activateTab(v.getId());
			index = 2;
			break;

		case R.id.tab_order:
			GalleryHelper.openGalleryWithCamera(this, R.string.title_chooser);
			break;

		case R.id.tab_more:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;

		default:
			index = 0;
			break;

		}

		if (index >= 0) {
			// Index 0, 1 and 2 must be home, my orders and newsfeed in the drawer's data list for
			// the tabs to open the matching screens.
			Fragment frag = (Fragment) ((NavigationDrawerListFragment) navDrawer).getData().get(index);
			replaceNavigationFragment(frag);
		}
	}

	/**
	 * Resets the home, newsfeed and my orders tabs to grey, unselected icons, then highlights the
	 * one matching id. Any other id leaves all three grey.
	 */
	private void activateTab(int id) {
		TextView textHome = (TextView) findViewById(R.id.text_home);
		ImageView imageHome = (ImageView) findViewById(R.id.image_home);

		TextView textNews = (TextView) findViewById(R.id.text_news);
		ImageView imageNews = (ImageView) findViewById(R.id.image_newsfeed);

		TextView textMyOrders = (TextView) findViewById(R.id.text_my_orders);
		ImageView imageMyOrders = (ImageView) findViewById(R.id.image_my_orders);

		int colorGrey = MyApplication.getContext().getResources().getColor(R.color.krometheme_medium_grey);
		int colorBlue = MyApplication.getContext().getResources().getColor(R.color.krometheme_main_blue);

		textHome.setTextColor(colorGrey);
		textNews.setTextColor(colorGrey);
		textMyOrders.setTextColor(colorGrey);

		imageHome.setImageResource(R.drawable.icon_home);
		imageNews.setImageResource(R.drawable.icon_news);
		imageMyOrders.setImageResource(R.drawable.icon_orders);

		switch (id) {
		case R.id.tab_home:
			textHome.setTextColor(colorBlue);
			imageHome.setImageResource(R.drawable.icon_home_selected);
			break;

		case R.id.tab_newsfeed:
			// Selecting the newsfeed tab also clears its badge.
			mBadgeNewsfeed.setVisibility(View.GONE);
			textNews.setTextColor(colorBlue);
			imageNews.setImageResource(R.drawable.icon_news_selected);
			break;

		case R.id.tab_my_orders:
			textMyOrders.setTextColor(colorBlue);
			imageMyOrders.setImageResource(R.drawable.icon_orders_selected);
			break;

		}
	}

	/**
	 * Unlike replaceNavigationFragment, this does not close the drawer or change the action bar
	 * title, and it uses a new instance each time.
	 */
	public void showHowItWorksFragment() {
		HowWorksFragment fragment = new HowWorksFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}

	/**
	 * Uses the first HomeFragment in the drawer's list. Exceptions are swallowed, so if the drawer
	 * fragment is not yet attached, nothing happens.
	 */
	public void showHomeFragment() {
		try {
			NavigationDrawerListFragment navDrawer = (NavigationDrawerListFragment) getSupportFragmentManager()
					.findFragmentByTag("nav_drawer");
			for (NavigationFragment frag : navDrawer.getData()) {
				if (frag instanceof HomeFragment) {
					replaceNavigationFragment((Fragment) frag);
					activateTab(R.id.tab_home);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	public void showNewsfeedFragment() {
		try {
			NavigationDrawerListFragment navDrawer = (NavigationDrawerListFragment) getSupportFragmentManager()
					.findFragmentByTag("nav_drawer");
			for (NavigationFragment frag : navDrawer.getData()) {
				if (frag instanceof NewsfeedFragment) {
					((NewsfeedFragment) frag).setLink(null);
					replaceNavigationFragment((Fragment) frag);
					activateTab(R.id.tab_newsfeed);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a new NewsfeedFragment pointed at the given link instead of reusing the drawer's
	 * instance, and highlights no tab.
	 */
	public void showLookbook(String lookbook) {
		try {
			Fragment frag = new NewsfeedFragment();

			if (frag instanceof NewsfeedFragment) {
				((NewsfeedFragment) frag).setLink(lookbook);
				replaceNavigationFragment(frag);
			}

		} catch (Exception e) {

		}
	}

	public void showMyOrdersFragment() {
		try {
			NavigationDrawerListFragment navDrawer = (NavigationDrawerListFragment) getSupportFragmentManager()
					.findFragmentByTag("nav_drawer");
			for (NavigationFragment frag : navDrawer.getData()) {
				if (frag instanceof MyOrdersFragment) {
					replaceNavigationFragment((Fragment) frag);
					activateTab(R.id.tab_my_orders);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	public void showSubscriptionsFragment() {
		try {
			NavigationDrawerListFragment navDrawer = (NavigationDrawerListFragment) getSupportFragmentManager()
					.findFragmentByTag("nav_drawer");
			for (NavigationFragment frag : navDrawer.getData()) {
				if (frag instanceof SubscriptionsListFragment) {
					replaceNavigationFragment((Fragment) frag);
					// Subscriptions highlight the newsfeed tab because they have no tab of their
					// own.
					activateTab(R.id.tab_newsfeed);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Uses the first HelpFragment in the drawer's list and pushes it onto the back stack. Unlike
	 * the other show methods, it does not close the drawer, set the title or catch exceptions.
	 */
	public void showFaqsFragment() {
		Fragment navDrawer = getSupportFragmentManager().findFragmentByTag("nav_drawer");
		ArrayList<NavigationFragment> frags = ((NavigationDrawerListFragment) navDrawer).getData();

		HelpFragment helpFrag = null;

		for (NavigationFragment frag : frags) {
			if (frag instanceof HelpFragment) {
				helpFrag = (HelpFragment) frag;
				break;
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, helpFrag).addToBackStack(null).commit();
	}

}
