/*
 * Serves as the base class for settings sub-screens, with a shared toolbar, list layout and an
 * optional master switch bar. onCreate opens the preferences store and records whether the user is
 * premium. onViewCreated stores the root view and sets the toolbar title from the "title"
 * argument. A subclass then calls initSwitchBar to bind the bar to one boolean key. Flipping the
 * bar goes through setSwitchValue, which stores the value, reports it to analytics and enables or
 * disables every top-level preference. For non-premium users, setupSwitchBar redirects the bar to
 * purchase prompts.
 */
package com.melterex.crookcatches.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.switchbar.SwitchBar;
import com.melterex.crookcatches.ui.switchbar.ToggleSwitch;

import app.feature.AdsManager;
import app.feature.BillingHelper;
import app.feature.Utils;

/**
 * Base for config sub-screens. A subclass inflates its own XML in onCreatePreferencesFix and calls initSwitchBar to
 * bind a master switch to one boolean key; that key enables or disables every preference on the
 * screen.
 */
public class SubScreenConfigFragment extends com.takisoft.preferencex.PreferenceFragmentCompat {

    /**
     * Set by initSwitchBar and then used by setSwitchValue, so setSwitchValue needs initSwitchBar
     * to have run first.
     */
    private String prefKey;
    private boolean defaultSwitchValue;
    /**
     * Filled in from the activity in onCreate, and read when deciding whether to gate the switch
     * bar and show the badge.
     */
    public boolean isPremium;

    private SharedPreferences prefs;
    private View rootView;
    private Toolbar toolbar;
    private SwitchBar switchBar;

    protected SwitchBar getSwitchBar() {
        return this.switchBar;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the activity's ad manager whenever this view is destroyed. A null manager is
        // skipped.
        AdsManager adsManager = ((MainActivity) getActivity()).getAdManager();
        if (adsManager != null) adsManager.release();
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // do nothing here - implementing class should override this and use setPreferencesFromResource()
    }

    /**
     * Needs switchBar, so it must be called after initSwitchBar. Premium users keep the listener
     * that initSwitchBar installed.
     */
    protected void setupSwitchBar() {
        if (!isPremium) {
            switchBar.setOnClickListener(this::onSwitchBarClicked);
            // Clearing the before-change listener means setSwitchValue never runs from the bar, so
            // the stored key stays unchanged.
            switchBar.getSwitch().setOnBeforeCheckedChangeListener(null);

            switchBar.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChecked(buttonView, isChecked));
        }
    }

    private void onSwitchBarClicked(View v) {
        ((MainActivity) getActivity()).getMainFragment().getUnlockFragment().launchPurchaseFlow();
    }

    private void onSwitchChecked(CompoundButton buttonView, boolean isChecked) {
        // Any attempt to turn the switch on is undone and the unlock prompt is shown. The
        // setChecked(false) call here re-enters with false, which does nothing.
        if (isChecked) {
            buttonView.setChecked(false);
            BillingHelper.showPremiumUnlock(getActivity());
        }
    }

    private boolean onSwitchBeforeChanged(ToggleSwitch switchView, boolean isChecked) {
        // Stores the requested state through setSwitchValue and returns false to the switch.
        setSwitchValue(isChecked);
        return false;
    }

    protected void setSwitchValue(boolean isChecked) {
        prefs.edit()
                .putBoolean(prefKey, isChecked)
                .apply();

        if (getActivity() != null) {
            // Names longer than 24 characters are cut to their first 24, which is the Firebase
            // limit for user property names. For example, a 30-character key is sent as its first
            // 24 characters.
            String propertyName = (prefKey.length() > 24 ? prefKey.substring(0, 24) : prefKey);
            FirebaseAnalytics.getInstance(getActivity()).setUserProperty(propertyName, String.valueOf(isChecked));
        }

        setAllPreferencesEnabled(isChecked);
    }

    protected void setAllPreferencesEnabled(boolean isEnabled) {
        // Only the screen's direct children are visited. Nested preferences follow the enabled
        // state of the group that holds them, and an empty screen does nothing.
        int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < count; i++)
            getPreferenceScreen().getPreference(i).setEnabled(isEnabled);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void showPremiumBadge() {
        if (!isPremium) {
            // Needs rootView, so this only works after onViewCreated has run.
            rootView.findViewById(R.id.premium_badge).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.premium_frame).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.premium_badge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingHelper.showPremiumUnlock(getActivity());
                }
            });
        }
    }

    /**
     * Needs rootView from onViewCreated and prefs from onCreate. The switch and the enabled state both
     * start from the stored value, or from defaultSwitchValue when the key is absent. A null
     * listener installs the default one, which goes through setSwitchValue.
     */
    protected void initSwitchBar(String prefKey, boolean defaultSwitchValue, ToggleSwitch.OnBeforeCheckedChangeListener onBeforeCheckedChangeListener) {
        this.prefKey = prefKey;
        this.defaultSwitchValue = defaultSwitchValue;

        switchBar = rootView.findViewById(R.id.switchBar);

        switchBar.setVisibility(View.VISIBLE);

        switchBar.setSwitchbarOnBackground(ContextCompat.getColor(getContext(), R.color.material_green_500));
        switchBar.setSwitchbarOffBackground(ContextCompat.getColor(getContext(), R.color.material_grey_600));

        switchBar.setOnMessage(getString(R.string.on));
        switchBar.setOffMessage(getString(R.string.off));

        // disable all preferences below the parent preference (if it is unchecked)
        switchBar.setChecked(prefs.getBoolean(this.prefKey, this.defaultSwitchValue));
        setAllPreferencesEnabled(prefs.getBoolean(this.prefKey, this.defaultSwitchValue));

        if (onBeforeCheckedChangeListener != null)
            switchBar.getSwitch().setOnBeforeCheckedChangeListener(onBeforeCheckedChangeListener);
        else
            switchBar.getSwitch().setOnBeforeCheckedChangeListener((view, isChecked) -> {
                return onSwitchBeforeChanged(view, isChecked);
            });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved here so that initSwitchBar and showPremiumBadge, called later by subclasses, can
        // find views.
        rootView = view;

        getListView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        applyConfiguration(((MainActivity) getActivity()).getConfiguration());

        Bundle args = getArguments();
        // Falls back to the generic settings title when the caller passed no "title" argument.
        String title = (args != null && args.containsKey("title"))
                ? args.getString("title")
                : getActivity().getResources().getString(R.string.settings);

        rootView.findViewById(R.id.toolbar_holder).setVisibility(View.VISIBLE);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
    }

    private void onNavigateUp(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs the preference inflation, so prefs and isPremium are only set
        // after it returns. Subclass code in onCreatePreferencesFix cannot rely on them yet.
        super.onCreate(savedInstanceState);

        prefs = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        isPremium = ((MainActivity) getActivity()).isPremium();
        Log.i("ConfigFragmentSubScreen", "onCreate: got premium variable " + isPremium);
    }

    private void applyConfiguration(Configuration configuration) {
        Utils.adjustListForConfiguration(getActivity(), getListView(), configuration);
    }


}
