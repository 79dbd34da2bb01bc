/*
 * Hosts the about screen: a toolbar with an up button, a tab strip, and a pager whose tabs are the
 * main, help and credits fragments, titled from a string array. An optional "page" argument picks
 * the starting tab. On a configuration change it adjusts the pager's page margin for tablet screen
 * types and re-reads the toolbar height. When its view is destroyed it asks the activity's ad
 * manager to show an interstitial.
 */
package app.about;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import app.feature.AdsManager;
import app.setup.BaseFragment;

public class AboutFragment extends BaseFragment {

	private ViewPager pager;
	private String screenType;
	private ViewGroup rootView;

	/**
	 * The margins are negative, which pulls adjacent pages into overlap. A 10-inch tablet gets
	 * -600 in landscape and -100 in portrait, and a 7-inch tablet gets -500 and -100. Any other
	 * screen type or orientation leaves the margin unchanged.
	 */
	private void updatePagerMargin(final int orientation) {

		if (screenType.equals("10-inch-tablet")) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pager.setPageMargin(-600);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				pager.setPageMargin(-100);
			}
		} else if (screenType.equals("7-inch-tablet")) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pager.setPageMargin(-500);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				pager.setPageMargin(-100);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		AdsManager mgr = ((MainActivity)getActivity()).getAdManager();
		// When the activity has no ad manager, no interstitial is shown.
		if(mgr != null) mgr.showInterstitial();

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The toolbar's up arrow pops the fragment back stack rather than finishing the
				// activity.
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		updatePagerMargin(newConfig.orientation);

		// Re-apply the toolbar height from the dimension resource of the new configuration
		final Toolbar toolBar = rootView.findViewById(R.id.toolbar);
		if (toolBar != null) {
			ViewGroup.LayoutParams layoutParams = toolBar.getLayoutParams();
			layoutParams.height = Math.round(getResources().getDimension(R.dimen.action_bar_default_height_material));
			toolBar.setLayoutParams(layoutParams);
		}
	}

	private class TabsAdapter extends FragmentPagerAdapter {

		/**
		 * Read when the adapter is built in onCreateView, while the fragment can reach its
		 * resources; the array's length sets the tab count.
		 */
		private final String[] tabTitles = getResources().getStringArray(R.array.about_tabs_titles);

		TabsAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return tabTitles[position];
		}

		@Override
		public Fragment getItem(final int index) {
			// Only indices 0 to 2 produce a fragment, so the titles array must not have more than
			// three entries.
			switch (index) {
				case 0:
					return new AboutMainFragment();
				case 1:
					return new AboutHelpFragment();
				case 2:
					return new AboutCreditsFragment();
				default:
					return null;
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);

		setHasOptionsMenu(true);

		pager = rootView.findViewById(R.id.pager);
		pager.setAdapter(new TabsAdapter(getChildFragmentManager()));

		if (getArguments() != null && getArguments().containsKey("page")) {
			int page = getArguments().getInt("page");
			// A page value of -1 leaves the pager on its first tab.
			if (page != -1)
				pager.setCurrentItem(page);
		}

		// Cached for updatePagerMargin, which compares it against the two tablet screen type
		// names.
		screenType = getResources().getString(R.string.screen_type);

		final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		final TabLayout tabLayout = rootView.findViewById(R.id.tabs);
		// Binds the tabs to the pager, so tab labels come from getPageTitle and the selection
		// stays in sync.
		tabLayout.setupWithViewPager(pager);

		return rootView;
	}

}
