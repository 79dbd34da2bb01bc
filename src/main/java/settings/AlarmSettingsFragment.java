package settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.config.SubScreenConfigFragment;
import com.melterex.crookcatches.preferences.AlarmPreference;
import com.melterex.crookcatches.ui.switchbar.ToggleSwitch;

import app.setup.PreferenceDefaults;

import androidx.documentfile.provider.DocumentFile;

/**
 * This fragment implements the alarm settings screen.
 */
public class AlarmSettingsFragment extends SubScreenConfigFragment {

    private AlarmPreference alarmPreference;

    private SharedPreferences sp;

    /**
     * Only ever switches the bar off, when it is on but no sound is stored. It never switches it
     * on.
     */
    private void syncSoundSwitch() {
        final String soundFile = sp.getString("key_sound_alarm", PreferenceDefaults.DEFAULT_ALARM_SOUND);
        if (getSwitchBar().isSwitchChecked() && soundFile == null) {
            getSwitchBar().setChecked(false);
        }
    }

    /**
     * Returning true lets the preference save the new value after it is reported.
     */
    private static boolean onSoundChanged(FirebaseAnalytics analytics, Preference preference, Object newValue) {
        analytics.setUserProperty("key_sound_alarm", newValue.toString());
        return true;
    }

    private static boolean onDelayChanged(FirebaseAnalytics analytics, Preference preference, Object newValue) {
        analytics.setUserProperty("key_alarm_silence_after", newValue.toString());
        return true;
    }

    /**
     * Reports changes of the alarm settings as analytics user properties.
     *
     * @param savedInstanceState Current instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference lookups below need the preferences that super.onCreate has already
        // loaded.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());

        findPreference("key_sound_alarm").setOnPreferenceChangeListener(
                (Preference preference, Object newValue) -> onSoundChanged(analytics, preference, newValue)
        );

        findPreference("key_alarm_silence_after").setOnPreferenceChangeListener(
                (Preference preference, Object newValue) -> onDelayChanged(analytics, preference, newValue)
        );
    }

    /**
     * Saves the switch state. When the alarm is turned on with no stored sound, the sound
     * preference is refreshed 200 ms later. Unlike syncSoundSwitch, a missing sound here means
     * null rather than the default sound. Always returns false.
     */
    private boolean onAlarmToggled(SharedPreferences sp, ToggleSwitch toggleSwitch, boolean isChecked) {
        setSwitchValue(isChecked);

        if (isChecked) {
            final String soundFile = sp.getString("key_sound_alarm", null);

            if (soundFile == null) {
                // Handler() binds to the calling thread's looper, so the refresh runs on this
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alarmPreference.refresh();
                    }
                }, 200);
            }
        }
        return false;
    }

    /**
     * Prepares the fragment for use. Sets up the switch bar and syncs it with the chosen sound.
     *
     * @param view               The View of this fragment.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sp = getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        // The switch bar is set up before syncSoundSwitch runs, so the sync reads the state it was
        // given here.
        initSwitchBar("key_alarm_sound_enabled", false, (toggleSwitch, isChecked) -> onAlarmToggled(sp, toggleSwitch, isChecked));
        showPremiumBadge();
        setupSwitchBar();

        syncSoundSwitch();
    }


    /**
     * Receives the sound that the user picked and adds it to the alarm preference.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1006 marks the sound picker's result. Other codes, cancelled picks and results without a
        // URI are ignored.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                // User selected a sound and we have access to it
                if (data != null && data.getData() != null) {
                    alarmPreference.addCustomSound(data.getData());
                }
            }
        }
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.config_alarm);

        sp = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        /*
            Register/modify some of the preference to interact with this fragment
         */
        alarmPreference = findPreference("key_sound_alarm");
        // Gives the preference a reference to this fragment.
        alarmPreference.setFragment(this);

        // Add summary provider to display file name
        alarmPreference.setSummaryProvider(new Preference.SummaryProvider() {
            @Override
            public CharSequence provideSummary(Preference preference) {
                // A null sound shows "not set". A content URI shows its resolved name, or the raw
                // URI if none is found. Any other name is cut at its first ".mp3", so "Siren.mp3"
                // becomes "Siren".
                String soundFile = sp.getString("key_sound_alarm", PreferenceDefaults.DEFAULT_ALARM_SOUND);
                if (soundFile == null) {
                    return getActivity().getString(R.string.summary_not_set);
                } else if (soundFile.contains("content://")) {
                    String displayString = DocumentFile.fromSingleUri(getActivity(), Uri.parse(soundFile)).getName();
                    return (displayString != null) ? displayString : soundFile;
                } else {
                    if (soundFile.contains(".mp3")) {
                        return soundFile.substring(0, soundFile.indexOf(".mp3"));
                    } else {
                        return soundFile;
                    }
                }
            }
        });

        // Re-syncs the switch bar whenever the sound preference reports a change.
        alarmPreference.setChangeListener(new Runnable() {
            @Override
            public void run() {
                syncSoundSwitch();
            }
        });
    }
}
