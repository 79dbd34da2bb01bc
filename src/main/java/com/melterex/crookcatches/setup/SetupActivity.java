/*
 * Runs the setup wizard as a ViewPager of fragment pages. onCreate picks one of four page lists:
 * Marshmallow or later adds Location and Permissions pages, and a device without a PIN or password
 * gets an extra Lock page after Activate. A page change listener pushes the user back when they
 * try to pass the Activate page without device admin, or, on Marshmallow or later, to pass the
 * Permissions page without every permission. Each adapter's getItem stores the fragments it builds
 * in the activity's fields so the listener and onActivityResult can reach them, and pages call
 * goToNextPage and goToPreviousPage to move.
 */
package com.melterex.crookcatches.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melterex.crookcatches.R;

import setup.fragments.AdminActivationFragment;
import setup.fragments.EmailSetupFragment;
import setup.fragments.LastSetupFragment;
import setup.fragments.LockSetupFragment;
import setup.fragments.PermissionsSetupFragment;
import setup.fragments.WelcomeSetupFragment;
import setup.fragments.AttemptsFragment;

import app.feature.PermissionUtils;
import app.feature.Utils;

import np.StartupNotice;

public class SetupActivity extends AppCompatActivity {

    /**
     * Index of the Permissions page: 5 in LocationPagerAdapter, and 6 in LockLocationPagerAdapter,
     * where the extra Lock page shifts it. It is static, so onCreate sets it for the adapter chosen.
     */
    public static int permissionsPageIndex = 5;
    private ViewPager pager;
    private AdminActivationFragment activateFragment;
    private PermissionsSetupFragment permissionsFragment;
    private SetupLocationFragment locationFragment;
    /**
     * Setting the current item from inside onPageSelected undoes the move the user just made.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Position 2 is the page right after Activate (index 1) in all four adapters.
            if (position == 2) {
                // activateFragment stays null until the adapter has built page 1, and in that case
                // no check is made.
                if (activateFragment != null && !activateFragment.isAdminActive()) {
                    // User is trying to move from step 2, but admin is not active
                    pager.setCurrentItem(1); // Stay on step 2
                    activateFragment.shakeActivateButton(); // Shake the activate button
                }
            }
            if (Utils.isMarshmallowOrLater()) {
                // permissionsPageIndex + 1 is the Last page (6 with LocationPagerAdapter). It can't be
                // reached until every permission is held.
                if (position == (permissionsPageIndex + 1) && !PermissionUtils.hasAllPermissions(SetupActivity.this)) {
                    pager.setCurrentItem(permissionsPageIndex); // Stay on Permissions page
                    PermissionsSetupFragment.warnPermissionsMissing(SetupActivity.this);
                }
            }
        }
    };

    public void goToNextPage() {
        // Moves one page forward; ViewPager keeps the index within its last page.
        if (pager.getCurrentItem() < pager.getAdapter().getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void goToPreviousPage() {
        // Does nothing on the first page.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the request code SetupLocationFragment passes to checkLocationSettings. The
        // settings screen always answers RESULT_CANCELED, so the location switch is told whether
        // location is on now.
        if (requestCode == 1005) {
            if (locationFragment != null) {
                locationFragment.onLocationSettingsResult(Utils.isLocationEnabled(this) ? RESULT_OK : RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartupNotice.show();

        super.onCreate(savedInstanceState);

        // These flags let the layout extend under the status bar while keeping its insets stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_setup);

        // Create adapter
        pager = findViewById(R.id.setup_pager);

        if (Utils.isMarshmallowOrLater()) {

            // The listener is added in both branches; only its Permissions check depends on the
            // API level.
            pager.addOnPageChangeListener(pageChangeListener);

            if (Utils.isDeviceSecured(this)) {
                // Already using a pin or password
                pager.setAdapter(new LocationPagerAdapter(getSupportFragmentManager()));
                // Matches the Permissions position in LocationPagerAdapter.
                permissionsPageIndex = 5;
            } else {
                // No pin or password
                pager.setAdapter(new LockLocationPagerAdapter(getSupportFragmentManager()));
                permissionsPageIndex = 6;
            }
        } else {
            pager.addOnPageChangeListener(pageChangeListener);

            if (Utils.isDeviceSecured(this)) {
                // Already using a pin or password
                pager.setAdapter(new BasicPagerAdapter(getSupportFragmentManager()));
            } else {
                // No pin or password
                pager.setAdapter(new LockPagerAdapter(getSupportFragmentManager()));
                // The listener only reads permissionsPageIndex on Marshmallow or later, so here this
                // value has no effect on the page check.
                permissionsPageIndex = 6;
            }
        }

        // If the setup should launch on the email page, set the selected page
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("goToEmailPage")) {
            // Stays 0 when no title is "Email"; each of the four adapters has one, at 4, 5, 3 and
            // 4 in the order they appear below.
            int emailPage = 0;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                if (pager.getAdapter().getPageTitle(i).equals("Email")) {
                    emailPage = i;
                    break;
                }
            }
            pager.setCurrentItem(emailPage);
        }
    }

    /**
     * Pages for Marshmallow or later on a device already secured with a PIN or password:
     * Permissions at 5 and Last at 6.
     */
    class LocationPagerAdapter extends FragmentPagerAdapter {

        /**
         * This order must match the switch in getItem(). The titles are also searched for "Email" in
         * onCreate.
         */
        private final String[] titles = {"Welcome", "Activate", "Attempts", "Location", "Email", "Permissions", "Last"};

        public LocationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
         * the fields set here stay null until their page is built.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeSetupFragment();
                case 1:
                    // Kept so the page change listener can ask whether admin is active.
                    activateFragment = new AdminActivationFragment();
                    return activateFragment;
                case 2:
                    return new AttemptsFragment();
                case 3:
                    // Kept so onActivityResult can pass the location settings result to this page.
                    locationFragment = new SetupLocationFragment();
                    return locationFragment;
                case 4:
                    return new EmailSetupFragment();
                case 5:
                    permissionsFragment = new PermissionsSetupFragment();
                    return permissionsFragment;
                case 6:
                    return new LastSetupFragment();
                // Positions outside the titles array give null; getCount keeps the pager from
                // asking for them.
                default:
                    return null;
            }
        }
    }

    /**
     * Marshmallow or later without a PIN or password: the Lock page at 2 shifts every later page
     * by one, putting Permissions at 6 to match permissionsPageIndex.
     */
    class LockLocationPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"Welcome", "Activate", "Lock", "Attempts", "Location", "Email", "Permissions", "Last"};

        public LockLocationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeSetupFragment();
                case 1:
                    activateFragment = new AdminActivationFragment();
                    return activateFragment;
                case 2:
                    return new LockSetupFragment();
                case 3:
                    return new AttemptsFragment();
                case 4:
                    locationFragment = new SetupLocationFragment();
                    return locationFragment;
                case 5:
                    return new EmailSetupFragment();
                case 6:
                    permissionsFragment = new PermissionsSetupFragment();
                    return permissionsFragment;
                case 7:
                    return new LastSetupFragment();
                default:
                    return null;
            }
        }
    }

    /**
     * Before Marshmallow on a secured device: no Location, Permissions or Lock page, so
     * locationFragment and permissionsFragment stay null and onActivityResult skips its
     * forwarding.
     */
    class BasicPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"Welcome", "Activate", "Attempts", "Email", "Last"};

        public BasicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeSetupFragment();
                case 1:
                    activateFragment = new AdminActivationFragment();
                    return activateFragment;
                case 2:
                    return new AttemptsFragment();
                case 3:
                    return new EmailSetupFragment();
                case 4:
                    return new LastSetupFragment();
                default:
                    return null;
            }
        }
    }

    /**
     * Before Marshmallow without a PIN or password: a Lock page at 2 and no Location or
     * Permissions page.
     */
    class LockPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"Welcome", "Activate", "Lock", "Attempts", "Email", "Last"};

        public LockPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeSetupFragment();
                case 1:
                    activateFragment = new AdminActivationFragment();
                    return activateFragment;
                case 2:
                    return new LockSetupFragment();
                case 3:
                    return new AttemptsFragment();
                case 4:
                    return new EmailSetupFragment();
                case 5:
                    return new LastSetupFragment();
                default:
                    return null;
            }
        }
    }

}
