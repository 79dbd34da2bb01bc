package com.melterex.crookcatches;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melterex.crookcatches.alert.AlertService;
import com.melterex.crookcatches.config.MyConfirmPatternActivity;

import app.cyverio.MainFragment;
import app.feature.Utils;
import app.feature.AdsManager;
import app.syneza.CyverioDetailFragment;
import app.syneza.SyneZaFragment;
import settings.PictureSettingsFragment;

/**
 * Launcher screen. Hosts MainFragment in R.id.container; other screens are put over it on the back
 * stack by replaceFragment. Premium status comes from AdsManager through onPremiumStatus.
 */
public class MainActivity extends AppCompatActivity implements AdsManager.PremiumListener {

    private static final int REQUEST_CONFIRM_PATTERN = 1010;

    private AdsManager adsManager;
    private boolean premium = false;
    private AlertService alertService;

    // Binds without creating the service, so AlertService is known only while an alert runs.
    private final ServiceConnection alertConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            alertService = binder instanceof AlertService.LocalBinder ? ((AlertService.LocalBinder) binder).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            alertService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreation makes the screens with the premium status known before it.
        if (savedInstanceState != null)
            premium = savedInstanceState.getBoolean("premium");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getAdManager();
        bindService(new Intent(this, AlertService.class), alertConnection, 0);

        if (savedInstanceState != null)
            return;

        // The free screens show at once; the launch extras (showListPage, showConfigPage) pick the page.
        MainFragment mainFragment = new MainFragment();
        mainFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, "main").commit();

        // The alert notification names the picture to show.
        String openFilePath = getIntent().getStringExtra("openFilePath");
        if (openFilePath != null)
            openPicture(openFilePath);

        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        if (prefs.getBoolean("key_app_lock", false))
            startActivityForResult(new Intent(this, MyConfirmPatternActivity.class), REQUEST_CONFIRM_PATTERN);
    }

    /**
     * Opens the detail screen the same way the pictures list does.
     */
    private void openPicture(String path) {
        Fragment fragment = getString(R.string.screen_type).equals("10-inch-tablet")
                ? new CyverioDetailFragment() : new SyneZaFragment();
        Bundle args = new Bundle();
        args.putString("file", path);
        fragment.setArguments(args);
        replaceFragment(fragment, "CyverioDetailFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CONFIRM_PATTERN) {
            // Anything but a confirmed pattern keeps the app closed.
            if (resultCode != RESULT_OK)
                finish();
        } else if (requestCode == 1004 || requestCode == 1005) {
            // Location settings asked for by the picture settings. That screen always answers
            // RESULT_CANCELED, so what is handed on tells whether location is on now.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof PictureSettingsFragment)
                ((PictureSettingsFragment) fragment).onLocationSettingsResult(Utils.isLocationEnabled(this) ? RESULT_OK : RESULT_CANCELED);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(alertConnection);
        if (adsManager != null)
            adsManager.release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("premium", premium);
    }

    @Override
    public void onPremiumStatus(boolean premium) {
        // The screens read isPremium when they are made, so a new answer makes them again.
        if (premium == this.premium)
            return;
        this.premium = premium;
        recreate();
    }

    public boolean isPremium() {
        return premium;
    }

    public Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
    }

    public void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void restartActivity() {
        recreate();
    }

    public AdsManager getAdManager() {
        if (adsManager == null)
            adsManager = new AdsManager(this, findViewById(R.id.ad_banner), findViewById(R.id.ad_premium),
                    findViewById(R.id.ad_container), this);
        return adsManager;
    }

    public AlertService getAlertService() {
        return alertService;
    }
}
