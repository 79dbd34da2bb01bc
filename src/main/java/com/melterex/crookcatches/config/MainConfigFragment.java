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

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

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

/**
 * Top-level settings screen. Most entries open a sub-screen through navigateToSubScreen. For
 * non-premium users, onViewCreated gives some entries premium layouts, and some of those open the
 * unlock dialog instead of changing their value.
 */
public class MainConfigFragment extends com.takisoft.preferencex.a_2 {

    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;

    /**
     * When true, the next pass through Q0 re-reads the RECORD_AUDIO grant and copies it onto
     * key_record_sound. The flag clears itself so the check runs once.
     */
    private boolean pendingRecordAudioCheck = false;

    private SwitchPreference detectBreakInPreference;
    private SwitchPreference appLockPreference;
    private Preference recordPreference;
    private Preference alarmPreference;
    private Preference messagePreference;
    private Preference disguisePreference;

    /**
     * -1 is the sentinel for "use the stored key_failsnum", which defaults to "3". That means -1
     * can never be passed as a real count.
     */
    private String defaultBreakInSummary() {
        return breakInSummary(-1);
    }

    /**
     * Finds the position of the count's string form in numberOfUnlockAttemptsValues and uses the
     * name at the same position in numberOfUnlockAttemptsNames. For example, if "3" sits at
     * position 1, the result is the summary text, a space and names[1]. Any exception is logged
     * and gives "".
     */
    @SuppressWarnings("unchecked")
    private String breakInSummary(int fails) {
        try {
            String start = Q().getString(R.string.config_break_in_summary);

            // A non-numeric stored value throws NumberFormatException here, and the catch below
            // turns it into an empty summary.
            if (fails == -1) fails = Integer.parseInt(prefs.getString("key_failsnum", "3"));

            String[] names = Q().getStringArray(R.array.numberOfUnlockAttemptsNames);
            List values = Arrays.asList(Q().getStringArray(R.array.numberOfUnlockAttemptsValues));

            // Values are compared as strings, so the array entries must be plain decimal forms
            // such as "3".
            int index = values.indexOf(String.valueOf(fails));

            // A count missing from the values array, or sitting at position 5 or later, gets an
            // empty summary rather than an index error.
            if (index == -1 || index >= 5) return "";

            return start + " " + names[index];
        } catch (Exception e) {
            ExceptionLogger.logException("Exception when parsing summary for break in preference", e);
            return "";
        }
    }

    // sync the switches with the stored values
    @Override
    public void Q0() {
        super.Q0();

        // prefs is assigned in s2, so this relies on s2 having run first. Each preference field is
        // null-checked separately.
        if (detectBreakInPreference != null)
            detectBreakInPreference.N0(prefs.getBoolean("key_detect_break_in", false));

        boolean appLockEnabled = prefs.getBoolean("key_app_lock", false);

        if (appLockPreference != null)
            appLockPreference.N0(appLockEnabled);

        // The flag is cleared before the host check. Without a host, the pending check is dropped
        // rather than retried.
        if (pendingRecordAudioCheck) {
            pendingRecordAudioCheck = false;

            if (o() == null) return;

            // permGranted is true only when the result equals PERMISSION_GRANTED, so a permission
            // denied elsewhere shows as off here.
            boolean permGranted = q0.a_2.a(o(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // The cast throws ClassCastException if key_record_sound is declared as a different
            // preference type in config_main.
            TwoStatePreference recordDetectPref = (SwitchPreference) b("key_record_sound");

            if (recordDetectPref != null) recordDetectPref.N0(permGranted);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.getRootView();
        l2(0);

        a2().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        // adjust the list to the current configuration
        applyConfiguration(((MainActivity) o()).getConfiguration2());

        // Premium users lose the restore-premium entry. The top/middle/bottom positions below must
        // follow the on-screen order so the shapes join up: record, alarm and message form one
        // block, app lock and disguise form another, and break-in stands alone.
        if (((MainActivity) o()).isPremium()) {
            PreferenceCategory category = (PreferenceCategory) b("category_other");
            Preference premiumPref = b("pref_restore_premium");
            if (premiumPref != null) category.V0(premiumPref);
        } else {
            // With true, clicks open the unlock dialog and value changes are refused. With false,
            // only the layout changes, so record, alarm and message still open their sub-screens.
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
    public void s2(Bundle savedInstanceState, String rootKey) {
        n2(R.xml.config_main, rootKey);

        // Same file name that SubScreenConfigFragment opens, so both screens read and write the
        // same keys.
        prefs = o().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(o());

        detectBreakInPreference = (SwitchPreference) b("key_detect_break_in");

        // Returning true lets the switch keep and store its new value; the listener only mirrors
        // it to analytics.
        detectBreakInPreference.setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_detect_break_in", newValue.toString());
            return true;
        });

        detectBreakInPreference.B0(defaultBreakInSummary());

        // The summary is built from newValue because the stored key_failsnum is not yet updated
        // when a change listener runs.
        b("key_failsnum").setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_failsnum", newValue.toString());
            detectBreakInPreference.B0(breakInSummary(Integer.parseInt(newValue.toString())));
            return true;
        });

        Preference actionPicture = b("action_picture");

        actionPicture.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new PictureSettingsFragment(), pref.E().toString(), "action_picture");
            return true;
        });

        // Summary providers read prefs each time they are asked, so values changed on sub-screens
        // show up without extra syncing.
        actionPicture.setSummaryProvider(pref -> {
            if (!prefs.getBoolean("key_picture_enabled", true))
                return Q().getString(R.string.off);

            // The summary is the picture_config entry at the position of the stored value in
            // picture_config_values, so the two arrays must stay parallel.
            String currentSetting = prefs.getString("key_picture_config", "1");

            String[] settings = Q().getStringArray(R.array.picture_config_values);
            String[] summaries = Q().getStringArray(R.array.picture_config);

            return summaries[Arrays.asList(settings).indexOf(currentSetting)];
        });

        recordPreference = b("action_record");

        recordPreference.setOnPreferenceClickListener(preference -> {
            navigateToSubScreen(new RecordConfigFragment(), preference.E().toString(), "action_record");
            return true;
        });

        recordPreference.setSummaryProvider(preference -> {
            String text = Q().getString(R.string.off);

            boolean active = prefs.getBoolean("key_record_sound", false);

            if (active) {

                // Defaults to "15". A stored duration not found in the values array falls back to
                // plain "on".
                String duration = prefs.getString("key_record_sound_duration", "15");
                String[] values = Q().getStringArray(R.array.record_sound_duration_values);

                String[] entries = Q().getStringArray(R.array.record_sound_duration);

                int pos = Arrays.asList(values).indexOf(duration);
                if (pos != -1)
                    text = W(R.string.config_recording_summary_part) + " " + entries[pos];
                else text = Q().getString(R.string.on);
            }

            return text;
        });

        alarmPreference = b("action_alarm");

        alarmPreference.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new AlarmSettingsFragment(), pref.E().toString(), "action_alarm");
            return true;
        });

        alarmPreference.setSummaryProvider(pref -> {
            boolean active = prefs.getBoolean("key_alarm_sound_enabled", false);
            return Q().getString(active ? R.string.on : R.string.off);
        });

        messagePreference = b("action_message");

        messagePreference.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new MessageConfigFragment(), pref.E().toString(), "action_message");
            return true;
        });

        messagePreference.setSummaryProvider(pref -> {
            boolean active = prefs.getBoolean("key_show_alert_dialog", false);
            return Q().getString(active ? R.string.on : R.string.off);
        });

        Preference emailAction = b("notification_email");

        emailAction.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new EmailNotificationConfigFragment(), pref.E().toString(), "notification_email");
            return true;
        });

        emailAction.setSummaryProvider(new Preference.SummaryProvider() {
            @Override
            public CharSequence provideSummary(Preference pref) {
                boolean active = prefs.getBoolean("key_send_email", false);
                return Q().getString(active ? R.string.on : R.string.off);
            }
        });

        Preference notificationDeviceAction = b("notification_device");

        notificationDeviceAction.setOnPreferenceClickListener(pref -> {
            navigateToSubScreen(new com.melterex.crookcatches.config.NotificationDeviceConfigFragment(), pref.E().toString(), "notification_device");
            return true;
        });

        notificationDeviceAction.setSummaryProvider(pref -> {
            // Defaults to true. When the notification is on and hidden on the lock screen, the
            // hide title replaces "on".
            boolean notificationOn = prefs.getBoolean("key_show_alert_notification", true);

            if (notificationOn) {
                boolean hideOnLockScreen = prefs.getBoolean("key_hide_notifications_on_lock_screen", false);
                if (hideOnLockScreen)
                    return Q().getString(R.string.config_hide_notifications_title);
            }

            return Q().getString(notificationOn ? R.string.on : R.string.off);
        });

        appLockPreference = (SwitchPreference) b("key_app_lock");

        // Returning true stops the switch from toggling by itself. When M0() is true, the pattern
        // activity decides the stored value; otherwise key_app_lock is forced to false in prefs
        // and on the switch.
        appLockPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Log.i("ConfigFragment", "onPreferenceClick: ");
                // handle custom Pattern dialog

                if (!((MainActivity) o()).isPremium()) return false;

                if (appLockPreference.M0()) {

                    Intent startPatternAct = new Intent(o(), MySetPatternActivity.class);
                    startActivity(startPatternAct);
                    // do not change value - depends on result from activity
                } else {

                    // revert value saved in shared prefs
                    prefs.edit().putBoolean("key_app_lock", false).apply();

                    // revert value of preference
                    appLockPreference.N0(false);
                }

                return true; // no need to run default onClick method - we take care of updating value
            }
        });

        appLockPreference.setOnPreferenceChangeListener((pref, newValue) -> {
            analytics.setUserProperty("key_app_lock", newValue.toString());
            return true;
        });

        disguisePreference = b("key_disguise_app");

        // Turning disguise on goes through the info dialog. Both callbacks registered on its
        // builder call setDisguise(true), and returning true keeps the switch at its new value
        // right away.
        disguisePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue)
                    new i2.f_2.d_2(o())
                            .D(preference.E())
                            .i(R.layout.disguise_info_layout, false)
                            .z(R.string.action_ok)
                            .w((dialog, action) -> setDisguise(true))
                            .k(dialog -> setDisguise(true))
                            .b().show();
                else setDisguise(false);

                return true;
            }
        });

        SwitchPreference analyticsPref = (SwitchPreference) b("key_analytics");

        analyticsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Without a host, the change is refused and the switch keeps its old value.
                if (o() == null) return false;

                // Boolean.valueOf treats anything other than "true" (ignoring case) as false.
                prefs.edit().putBoolean("key_analytics", Boolean.valueOf(value.toString())).apply();

                analytics.setUserProperty("key_analytics", value.toString());
                // The user property is set before collection is toggled.
                FirebaseAnalytics.getInstance(o()).setAnalyticsCollectionEnabled(Boolean.valueOf(value.toString()));

                return true;
            }
        });

        b("pref_restore_premium").setOnPreferenceClickListener(pref -> {
            new BillingHelper().restorePurchases(o());
            return true;
        });

        b("pref_setup").setOnPreferenceClickListener(pref -> {
            startActivity(new Intent(o(), SetupActivity.class));
            return true;
        });

        b("pref_uninstall").setOnPreferenceClickListener(pref -> {
            // The event is logged before the uninstall flow starts.
            analytics.logEvent("uninstalling_app_from_preferences", null);
            Utils.uninstallApp(o());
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
        /**
         * Each constant maps to its own layout in applyPremiumStyle.
         */
        full, top, middle, bottom
    }

    /**
     * Static so other screens can pass their own Activity. With hasAccompanyingSwitchPref, clicks
     * open the unlock dialog and every change is refused, so the stored value stays put. A
     * SwitchPreference always gets the disabled switch widget, whatever the flag.
     */
    public static void applyPremiumStyle(Preference pref, PremiumPosition position, Activity activity, boolean hasAccompanyingSwitchPref) {

        // set the appearance
        switch (position) {
            case full:
                pref.v0(R.layout.preference_premium_full);
                break;
            case top:
                pref.v0(R.layout.preference_premium_top);
                break;
            case middle:
                pref.v0(R.layout.preference_premium_middle);
                break;
            case bottom:
                pref.v0(R.layout.preference_premium_bottom);
                break;
        }

        // set the behavior
        if (hasAccompanyingSwitchPref) {
            pref.setOnPreferenceClickListener(preference -> showPremiumDialog(activity, preference));
            pref.setOnPreferenceChangeListener((preference, newValue) -> ignorePremiumChange(preference, newValue));
        }

        if (pref instanceof SwitchPreference)
            pref.G0(R.layout.preference_widget_switch_disabled);

    }

    private void applyPremiumStyle(Preference pref, PremiumPosition position, boolean hasAccompanyingSwitchPref) {
        applyPremiumStyle(pref, position, o(), hasAccompanyingSwitchPref);
    }

    /**
     * Returning false rejects the change, so the new value is neither stored nor shown.
     */
    private static boolean ignorePremiumChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Returning true marks the click as handled, so the preference's default click behaviour does
     * not run.
     */
    private static boolean showPremiumDialog(Activity activity, Preference pref) {
        BillingHelper.showPremiumUnlock(activity);
        return true;
    }


    // --------------------------------------------------------------------------------------
    // navigation
    // --------------------------------------------------------------------------------------

    public static void showPictureFragment(MainActivity activity) {
        // A null activity makes this a no-op.
        if (activity == null) return;

        Fragment fragment = new PictureSettingsFragment();

        Bundle arguments = new Bundle();
        // Uses the same "title" key as navigateToSubScreen.
        arguments.putString("title", activity.getString(R.string.alert_action_picture));
        fragment.F1(arguments);

        activity.replaceFragment(fragment, "picture");
    }

    /**
     * Does nothing while detached. The tag is passed through to replaceFragment.
     */
    private void navigateToSubScreen(Fragment fragment, String title, String tag) {
        if (o() == null) return;

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.F1(arguments);

        ((MainActivity) o()).replaceFragment(fragment, tag);
    }

    private void applyConfiguration(Configuration configuration) {
        Utils.adjustListForConfiguration(o(), a2(), configuration);
    }


    // --------------------------------------------------------------------------------------
    // disguising
    // --------------------------------------------------------------------------------------

    private void setDisguise(boolean shouldDisguise) {
        // Exactly one launcher entry stays enabled, because the component enabled is always the
        // counterpart of the one disabled.
        List<String> componentsToDisable = new ArrayList<>();
        String componentToEnable;

        if (shouldDisguise) {
            componentsToDisable.add("com.melterex.crookcatches.MainActivity");
            componentToEnable = "com.melterex.crookcatches.MainActivityDisguise";
        } else {
            componentsToDisable.add("com.melterex.crookcatches.MainActivityDisguise");
            componentToEnable = "com.melterex.crookcatches.MainActivity";
        }

        // The package name must match the package of both activity names above.
        new ComponentSwitcher.Builder(o())
                .setComponentToEnable(componentToEnable)
                .setComponentsToDisable(componentsToDisable)
                .setPackageName("com.melterex.crookcatches")
                .build()
                .apply();

        FirebaseAnalytics.getInstance(o()).setUserProperty("key_disguise_app", String.valueOf(shouldDisguise));

        if (shouldDisguise)
            Toast.makeText(o(), R.string.disguising, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(o(), R.string.changing_back, Toast.LENGTH_SHORT).show();
    }

}
