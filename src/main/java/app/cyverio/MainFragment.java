/*
 * Hosts the main tabbed pager and keeps references to the config, cyverio and unlock pages so
 * other code can reach them. onCreateView installs MainPagerAdapter, picks the start page from the
 * arguments, and attaches a listener that redirects away from the placeholder page and, for
 * premium users, away from the unlock page. It then sets the tab icons and the tablet page
 * margins. The adapter's getItem and instantiateItem fill the page fields whether pages are new or
 * restored.
 */
package app.cyverio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.setup.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.MainConfigFragment;

/**
 * Hosts five pages: 0 empty placeholder, 1 config, 2 home, 3 cyverio, 4 unlock. Selecting page 0
 * always bounces to page 1. Premium users are bounced from page 4 to page 3.
 */
public class MainFragment extends BaseFragment {

    private UnlockFragment unlockFragment;
    private CyverioFragment cyverioFragment;
    private MainConfigFragment configFragment;

    private ViewPager viewPager;
    private ViewGroup rootView;

    /**
     * Icons are indexed by tab position, so each array needs at least getTabCount() entries, five
     * here from the adapter. Premium users get a placeholder instead of the star on the unlock
     * tab.
     */
    private void setupTabIcons(TabLayout tabLayout) {

        // fills the tabs with icons, using a placeholder for missing values for tabs which are not enabled

        int[] ICONS = new int[]{
                R.drawable.ic_tab_icon_placeholder,
                R.drawable.ic_config_green,
                R.drawable.ic_home_green,
                R.drawable.ic_crook_green,
                R.drawable.ic_star_green
        };

        int[] ICONS_PRO = new int[]{
                R.drawable.ic_tab_icon_placeholder,
                R.drawable.ic_config_green,
                R.drawable.ic_home_green,
                R.drawable.ic_crook_green,
                R.drawable.ic_tab_icon_placeholder
        };

        int[] ICONS_TO_USE;

        boolean premium = ((MainActivity) getActivity()).isPremium();
        ICONS_TO_USE = premium ? ICONS_PRO : ICONS;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(ICONS_TO_USE[i]);
        }
    }

    /**
     * Only the two tablet screen types get a negative page margin, in pixels, which makes
     * neighbouring pages overlap. Landscape uses a larger margin, for example -300 versus -90 on a
     * 10-inch tablet. Phones and undefined orientations keep the current margin.
     */
    private void updatePageMargin(int orientationMode) {
        String screenType = getResources().getString(R.string.screen_type);
        if (screenType.equals("10-inch-tablet")) {
            if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                viewPager.setPageMargin(-300);
            } else if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
                viewPager.setPageMargin(-90);
            }
        } else if (screenType.equals("7-inch-tablet")) {
            if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                viewPager.setPageMargin(-250);
            } else if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
                viewPager.setPageMargin(-100);
            }
        }
    }

    /**
     * If unlockFragment is still null, or launchPurchaseFlow throws a NullPointerException, the
     * pager shows page 4 instead.
     */
    public void showPremiumDialog() {
        try {
            getUnlockFragment().launchPurchaseFlow();
        } catch (NullPointerException e) {
            viewPager.setCurrentItem(4);
        }
    }

    public CyverioFragment getCyverioFragment() {
        return cyverioFragment;
    }

    public UnlockFragment getUnlockFragment() {
        return unlockFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        if(toolbar != null) {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            // getDimension returns the value for the new configuration; the height is rounded to
            // whole pixels and reapplied.
            params.height = Math.round(getResources().getDimension(R.dimen.action_bar_default_height_material));
            toolbar.setLayoutParams(params);
        }

        updatePageMargin(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

        viewPager = rootView.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), getActivity()));
        // A limit of 10 exceeds the four neighbours any page can have, so all five pages are
        // created and kept, and the page fields are filled early.
        viewPager.setOffscreenPageLimit(10);
        // Set before the listener is attached, so choosing the start page does not run the
        // selection switch below.
        viewPager.setCurrentItem(2);

        if (getArguments() != null) {
            // showListPage wins when both flags are set.
            if(getArguments().getBoolean("showListPage")) {
                viewPager.setCurrentItem(3);
            } else if(getArguments().getBoolean("showConfigPage")) {
                viewPager.setCurrentItem(1);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                switch (position) {
                    // Selecting page 0 is bounced to page 1 from a runnable posted 100 ms later,
                    // not from inside this callback.
                    case 0: {
                        // redirect away from the empty placeholder page
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                viewPager.setCurrentItem(1);
                            }
                        }, 100);
                        break;
                    }
                    case 1: {
                        if (cyverioFragment != null) {
                            cyverioFragment.finishActionModeIfActive();
                        }
                        break;
                    }
                    case 2: {
                        if (cyverioFragment != null) {
                            cyverioFragment.finishActionModeIfActive();
                        }
                        break;
                    }
                    case 3: {
                        if (cyverioFragment != null) {
                            cyverioFragment.onPause();
                        }
                        break;
                    }
                    case 4: {
                        if (cyverioFragment != null) {
                            cyverioFragment.finishActionModeIfActive();
                        }

                        // Premium users have a placeholder unlock tab, so they are moved on to
                        // page 3 the same delayed way.
                        if (((MainActivity) getActivity()).isPremium()) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    viewPager.setCurrentItem(3);
                                }
                            }, 100);
                        }

                        break;
                    }
                }
            }
        });

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the icons must be set after it.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons(tabLayout);

        updatePageMargin(((MainActivity) getActivity()).getConfiguration().orientation);

        return rootView;
    }

    /**
     * Positions here must match the icon arrays and the selection switch above. Fields are
     * assigned on creation so MainFragment can reach the config, cyverio and unlock pages.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // A blank page that the selection listener immediately redirects away from.
                    return new Fragment();
                case 1:
                    configFragment = new MainConfigFragment();
                    return configFragment;
                case 2:
                    return new HomeFragment();
                case 3:
                    cyverioFragment = new CyverioFragment();
                    return cyverioFragment;
                case 4:
                    unlockFragment = new UnlockFragment();
                    return unlockFragment;
            }

            // Not reached for the five positions counted by getCount().
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored after a recreation come back without getItem.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (page instanceof MainConfigFragment) configFragment = (MainConfigFragment) page;
            if (page instanceof CyverioFragment) cyverioFragment = (CyverioFragment) page;
            if (page instanceof UnlockFragment) unlockFragment = (UnlockFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
