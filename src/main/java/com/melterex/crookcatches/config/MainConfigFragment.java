/*
 * Builds the main settings screen from R.xml.config_main and wires each entry to shared
 * preferences, analytics user properties and navigation. Setup starts in onCreatePreferencesFix,
 * which inflates the XML, opens the preferences store and attaches click listeners, change
 * listeners and summary providers. Those providers read prefs whenever they are asked for a
 * summary. onViewCreated then runs: for premium users it drops the restore-premium entry, and
 * otherwise it restyles gated entries with premium layouts and replaces some listeners set
 * earlier. onResume puts the stored switch values back on the switches. Hiding the app works by
 * swapping which launcher activity component is enabled.
 */
package com.melterex.crookcatches.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;
import com.melterex.crookcatches.utilities.ExceptionLogger;
import com.takisoft.preferencex.PreferenceCategory;

import app.feature.BillingHelper;
import app.feature.Utils;
import launcher.ComponentSwitcher;
import settings.AlarmSettingsFragment;
import settings.PictureSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainConfigFragment extends com.takisoft.preferencex.PreferenceFragmentCompat {

    /**
     * Opened in onCreatePreferencesFix and then read by onResume and by every summary provider, so
     * none of them may run before it is assigned.
     */
    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;

    /**
     * When true, the next pass through onResume re-reads the RECORD_AUDIO grant and copies it onto
     * key_record_sound. The flag clears itself so the check runs once.
     */
    private boolean pendingRecordAudioCheck = false;

    /**
     * Kept as fields so that onResume can resync the switches and onViewCreated can restyle these
     * entries after onCreatePreferencesFix has created them.
     */
    private SwitchPreference detectBreakInPreference;
    private SwitchPreference appLockPreference;
    private Preference recordPreference;
    private Preference alarmPreference;
    private Preference messagePreference;
    private Preference disguisePreference;

    /**
     * Passing -1 makes breakInSummary read the stored attempt count rather than take one from the
     * caller.
     */
    private String defaultBreakInSummary() {
        return breakInSummary(-1);
    }

    @SuppressWarnings("unchecked")
    private String breakInSummary(int fails) {
        try {
            String start = getResources().getString(R.string.config_break_in_summary);

            // The stored count is a string preference. When it is absent the default is "3".
            if (fails == -1) fails = Integer.parseInt(prefs.getString("key_failsnum", "3"));

            String[] names = getResources().getStringArray(R.array.numberOfUnlockAttemptsNames);
            List values = Arrays.asList(getResources().getStringArray(R.array.numberOfUnlockAttemptsValues));

            int index = values.indexOf(String.valueOf(fails));

            // A count that is not in the values array, or one at index 5 or above, gives an empty
            // summary, so only the first five entries are ever named.
            if (index == -1 || index >= 5) return "";

            return start + " " + names[index];
        } catch (Exception e) {
            ExceptionLogger.logException("Exception when parsing summary for break in preference", e);
            return "";
        }
    }

    // sync the switches with the stored values
    @Override
    public void onResume() {
        super.onResume();

        // prefs is assigned in onCreatePreferencesFix, so this relies on it having run first. Each
        // preference field is null-checked separately.
        if (detectBreakInPreference != null)
            detectBreakInPreference.setChecked(prefs.getBoolean("key_detect_break_in", false));

        boolean appLockEnabled = prefs.getBoolean("key_app_lock", false);

        if (appLockPreference != null)
            appLockPreference.setChecked(appLockEnabled);

        if (pendingRecordAudioCheck) {
            pendingRecordAudioCheck = false;

            // The permission check needs a context. Without an activity the check is skipped, and
            // the flag stays cleared.
            if (getActivity() == null) return;

            boolean permGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            TwoStatePreference recordDetectPref = (SwitchPreference) findPreference("key_record_sound");

            if (recordDetectPref != null) recordDetectPref.setChecked(permGranted);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.getRootView();
        // Removes the dividers between list rows.
        setDividerHeight(0);

        getListView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        // adjust the list to the current configuration
        applyConfiguration(((MainActivity) getActivity()).getConfiguration());

        if (((MainActivity) getActivity()).isPremium()) {
            PreferenceCategory category = findPreference("category_other");
            Preference premiumPref = findPreference("pref_restore_premium");
            // Premium users have no need to restore a purchase, so that entry is taken out of the
            // "category_other" group.
            if (premiumPref != null) category.removePreference(premiumPref);
        } else {
            // This runs after onCreatePreferencesFix. With true as the last argument it overwrites
            // the click and change listeners set there for break-in detection, app lock and
            // disguise. The positions group the entries visually: break-in stands alone,
            // record/alarm/message form one block, and app lock/disguise form another.
            applyPremiumStyle(detectBreakInPreference, PremiumPosition.full, true);

            applyPremiumStyle(recordPreference, PremiumPosition.top, false);
            applyPremiumStyle(alarmPreference, PremiumPosition.middle, false);
            applyPremiumStyle(messagePreference, PremiumPosition.bottom, false);

            applyPremiumStyle(appLockPreference, PremiumPosition.top, true);
            applyPremiumStyle(disguisePreference, PremiumPosition.bottom, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated first, because every findPreference call below depends on it.
        setPreferencesFromResource(R.xml.config_main, rootKey);

        // This is the same store name that SubScreenConfigFragment opens, so the sub-screens and
        // these summaries see the same values.
        prefs = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(getActivity());

        detectBreakInPreference = findPreference("key_detect_break_in");

        detectBreakInPreference.setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_detect_break_in", newValue.toString());
            return true;
        });

        // Sets the starting summary from the stored count. After that, the key_failsnum listener
        // keeps it current.
        detectBreakInPreference.setSummary(defaultBreakInSummary());

        findPreference("key_failsnum").setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_failsnum", newValue.toString());
            // The change listener runs before the new value is saved, so the summary is built from
            // newValue instead of being read back from prefs.
            detectBreakInPreference.setSummary(breakInSummary(Integer.parseInt(newValue.toString())));
            return true;
        });

        Preference actionPicture = findPreference("action_picture");

        actionPicture.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new PictureSettingsFragment(), pref.getTitle().toString(), "action_picture");
            return true;
        });

        // Shows "off" when pictures are disabled. Otherwise it maps the stored key_picture_config
        // value (default "1") to the display string at the same index in picture_config.
        actionPicture.setSummaryProvider(pref -> {
            if (!prefs.getBoolean("key_picture_enabled", true))
                return getResources().getString(R.string.off);

            String currentSetting = prefs.getString("key_picture_config", "1");

            String[] settings = getResources().getStringArray(R.array.picture_config_values);
            String[] summaries = getResources().getStringArray(R.array.picture_config);

            return summaries[Arrays.asList(settings).indexOf(currentSetting)];
        });

        recordPreference = findPreference("action_record");

        recordPreference.setOnPreferenceClickListener(preference -> {
            navigateToSubScreen(new RecordingConfigFragment(), preference.getTitle().toString(), "action_record");
            return true;
        });

        // Builds "off", or the recording text plus the duration name, or a plain "on". For
        // example, a stored "15" found at position p in record_sound_duration_values gives
        // config_recording_summary_part + " " + entries[p]. A duration missing from that array
        // falls back to "on".
        recordPreference.setSummaryProvider(preference -> {
            String text = getResources().getString(R.string.off);

            boolean active = prefs.getBoolean("key_record_sound", false);

            if (active) {

                String duration = prefs.getString("key_record_sound_duration", "15");
                String[] values = getResources().getStringArray(R.array.record_sound_duration_values);

                String[] entries = getResources().getStringArray(R.array.record_sound_duration);

                int pos = Arrays.asList(values).indexOf(duration);
                if (pos != -1)
                    text = getString(R.string.config_recording_summary_part) + " " + entries[pos];
                else text = getResources().getString(R.string.on);
            }

            return text;
        });

        alarmPreference = findPreference("action_alarm");

        alarmPreference.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new AlarmSettingsFragment(), pref.getTitle().toString(), "action_alarm");
            return true;
        });

        alarmPreference.setSummaryProvider(pref -> {
            boolean active = prefs.getBoolean("key_alarm_sound_enabled", false);
            return getResources().getString(active ? R.string.on : R.string.off);
        });

        messagePreference = findPreference("action_message");

        messagePreference.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new MessageConfigFragment(), pref.getTitle().toString(), "action_message");
            return true;
        });

        messagePreference.setSummaryProvider(pref -> {
            boolean active = prefs.getBoolean("key_show_alert_dialog", false);
            return getResources().getString(active ? R.string.on : R.string.off);
        });

        Preference emailAction = findPreference("notification_email");

        emailAction.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new EmailConfigFragment(), pref.getTitle().toString(), "notification_email");
            return true;
        });

        emailAction.setSummaryProvider(new Preference.SummaryProvider() {
            @Override
            public CharSequence provideSummary(Preference pref) {
                boolean active = prefs.getBoolean("key_send_email", false);
                return getResources().getString(active ? R.string.on : R.string.off);
            }
        });

        Preference notificationDeviceAction = findPreference("notification_device");

        notificationDeviceAction.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new com.melterex.crookcatches.config.NotificationDeviceConfigFragment(), pref.getTitle().toString(), "notification_device");
            return true;
        });

        // Gives three possible results: notifications off shows "off", notifications on but hidden
        // on the lock screen shows the hide title, and any other case shows "on". The notification
        // setting defaults to true.
        notificationDeviceAction.setSummaryProvider(pref -> {
            boolean notificationOn = prefs.getBoolean("key_show_alert_notification", true);

            if (notificationOn) {
                boolean hideOnLockScreen = prefs.getBoolean("key_hide_notifications_on_lock_screen", false);
                if (hideOnLockScreen)
                    return getResources().getString(R.string.config_hide_notifications_title);
            }

            return getResources().getString(notificationOn ? R.string.on : R.string.off);
        });

        appLockPreference = findPreference("key_app_lock");

        // The switch has toggled before this listener runs. When isChecked() is true, the pattern
        // activity decides the stored value; otherwise key_app_lock is forced to false in prefs
        // and on the switch.
        appLockPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // For non-premium users this returns false and leaves the default click handling in
            // place. In that case onViewCreated later replaces this listener with the premium
            // dialog anyway.
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Log.i("ConfigFragment", "onPreferenceClick: ");
                // handle custom Pattern dialog

                if (!((MainActivity) getActivity()).isPremium()) return false;

                if (appLockPreference.isChecked()) {
                    // the switch has already stored true: off until the pattern activity stores it
                    appLockPreference.setChecked(false);

                    // The pattern activity is started with no result callback.
                    Intent startPatternAct = new Intent(getActivity(), MySetPatternActivity.class);
                    startActivity(startPatternAct);
                    // do not change value - depends on result from activity
                } else {

                    // revert value saved in shared prefs
                    prefs.edit().putBoolean("key_app_lock", false).apply();

                    // revert value of preference
                    appLockPreference.setChecked(false);
                }

                return true; // no need to run default onClick method - we take care of updating value
            }
        });

        // Reports every accepted toggle as a user property.
        appLockPreference.setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_app_lock", newValue.toString());
            return true;
        });

        disguisePreference = findPreference("key_disguise_app");

        disguisePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the switch on shows an info dialog, and both the OK button and any
                // dismissal apply the disguise. Turning it off reverts right away. Returning true
                // lets the switch store the new value in both cases.
                if ((Boolean) newValue)
                    new MaterialDialog.Builder(getActivity())
                            .title(preference.getTitle())
                            .customView(R.layout.disguise_info_layout, false)
                            .positiveText(R.string.action_ok)
                            .onPositive((dialog, action) -> setDisguise(true))
                            .dismissListener(dialog -> setDisguise(true))
                            .build().show();
                else setDisguise(false);

                return true;
            }
        });

        SwitchPreference analyticsPref = findPreference("key_analytics");

        analyticsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // With no activity the change is rejected, so the stored value stays as it was.
                if (getActivity() == null) return false;

                // Going through toString lets this parse newValue whether it arrives as a Boolean
                // or as a string. The value is written here as well as by the switch itself.
                prefs.edit().putBoolean("key_analytics", Boolean.valueOf(value.toString())).apply();

                analytics.setUserProperty("key_analytics", value.toString());
                // Turns Firebase collection on or off to match the new setting.
                FirebaseAnalytics.getInstance(getActivity()).setAnalyticsCollectionEnabled(Boolean.valueOf(value.toString()));

                return true;
            }
        });

        findPreference("pref_restore_premium").setOnPreferenceClickListener(pref -> {
            new BillingHelper().restorePurchases(getActivity());
            return true;
        });

        findPreference("pref_setup").setOnPreferenceClickListener(pref -> {
            startActivity(new Intent(getActivity(), SetupActivity.class));
            return true;
        });

        findPreference("pref_uninstall").setOnPreferenceClickListener(pref -> {
            // The event is logged before the uninstall flow begins.
            analytics.logEvent("uninstalling_app_from_preferences", null);
            Utils.uninstallApp(getActivity());
            return true;
        });
    }

    // --------------------------------------------------------------------------------------
    // special view handling
    // --------------------------------------------------------------------------------------

    /**
     * These styles describe where a preference will sit relative to other premium preferences that are to be styled such, and
     * therefore is used to determine the shape of the button.
     */
    enum PremiumPosition {
        full, top, middle, bottom
    }

    /**
     * Takes the activity explicitly so it can be called without an instance of this fragment. The
     * position picks one of four layouts, from a single standalone shape to the top, middle or
     * bottom of a block.
     */
    public static void applyPremiumStyle(Preference pref, PremiumPosition position, Activity activity, boolean hasAccompanyingSwitchPref) {

        // set the appearance
        switch (position) {
            case full:
                pref.setLayoutResource(R.layout.preference_premium_full);
                break;
            case top:
                pref.setLayoutResource(R.layout.preference_premium_top);
                break;
            case middle:
                pref.setLayoutResource(R.layout.preference_premium_middle);
                break;
            case bottom:
                pref.setLayoutResource(R.layout.preference_premium_bottom);
                break;
        }

        // set the behavior
        if (hasAccompanyingSwitchPref) {
            // A click opens the premium unlock instead of toggling.
            pref.setOnPreferenceClickListener(preference -> showPremiumDialog(activity, preference));
            // Every change is rejected, so a gated switch never stores a new value.
            pref.setOnPreferenceChangeListener((preference, newValue) -> ignorePremiumChange(preference, newValue));
        }

        // Only switches get the disabled-looking widget. Plain entries keep their normal widget.
        if (pref instanceof SwitchPreference)
            pref.setWidgetLayoutResource(R.layout.preference_widget_switch_disabled);

    }

    private void applyPremiumStyle(Preference pref, PremiumPosition position, boolean hasAccompanyingSwitchPref) {
        applyPremiumStyle(pref, position, getActivity(), hasAccompanyingSwitchPref);
    }

    private static boolean ignorePremiumChange(Preference preference, Object newValue) {
        return false;
    }

    private static boolean showPremiumDialog(Activity activity, Preference pref) {
        BillingHelper.showPremiumUnlock(activity);
        return true;
    }


    // --------------------------------------------------------------------------------------
    // navigation
    // --------------------------------------------------------------------------------------

    public static void showPictureFragment(MainActivity activity) {
        if (activity == null) return;

        Fragment fragment = new PictureSettingsFragment();

        Bundle arguments = new Bundle();
        arguments.putString("title", activity.getString(R.string.alert_action_picture));
        fragment.setArguments(arguments);

        activity.replaceFragment(fragment, "picture");
    }

    /**
     * The title goes into the "title" argument, which SubScreenConfigFragment.onViewCreated reads
     * for its toolbar. Without an activity no navigation happens.
     */
    private void navigateToSubScreen(Fragment fragment, String title, String tag) {
        if (getActivity() == null) return;

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);

        ((MainActivity) getActivity()).replaceFragment(fragment, tag);
    }

    /**
     * Lets Utils adjust the list for the given configuration, and is called both on view creation
     * and on every configuration change.
     */
    private void applyConfiguration(Configuration configuration) {
        Utils.adjustListForConfiguration(getActivity(), getListView(), configuration);
    }


    // --------------------------------------------------------------------------------------
    // disguising
    // --------------------------------------------------------------------------------------

    private void setDisguise(boolean shouldDisguise) {
        List<String> componentsToDisable = new ArrayList<>();
        String componentToEnable;

        if (shouldDisguise) {
            componentsToDisable.add("com.melterex.crookcatches.MainActivity");
            componentToEnable = "com.melterex.crookcatches.MainActivityDisguise";
        } else {
            componentsToDisable.add("com.melterex.crookcatches.MainActivityDisguise");
            componentToEnable = "com.melterex.crookcatches.MainActivity";
        }

        new ComponentSwitcher.Builder(getActivity())
                .setComponentToEnable(componentToEnable)
                .setComponentsToDisable(componentsToDisable)
                .setPackageName("com.melterex.crookcatches")
                .build()
                .apply();

        // Records the new disguise state as an analytics user property before the toast is shown.
        FirebaseAnalytics.getInstance(getActivity()).setUserProperty("key_disguise_app", String.valueOf(shouldDisguise));

        if (shouldDisguise)
            Toast.makeText(getActivity(), R.string.disguising, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getActivity(), R.string.changing_back, Toast.LENGTH_SHORT).show();
    }

}
