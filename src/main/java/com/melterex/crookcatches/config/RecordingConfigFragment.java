/*
 * Sets up the sound-recording screen: a switch bar for key_record_sound guarded by the
 * RECORD_AUDIO permission, a duration setting reported to analytics, and an empty-state entry
 * shown when no recordings exist. A permission prompt started from the switch is finished in
 * onResume, which sets the switch from the result.
 */
package com.melterex.crookcatches.config;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.switchbar.ToggleSwitch;

import java.io.File;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.feature.Utils;

public class RecordingConfigFragment extends SubScreenConfigFragment {

    // Set while the microphone permission request is pending.
    private boolean awaitingMicPermission = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the activity check, so a resume without an activity drops the
        // pending result instead of keeping it.
        if (awaitingMicPermission) {
            awaitingMicPermission = false;

            if(getActivity() == null) return;

            boolean permitted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            getSwitchBar().setChecked(permitted);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On Android 6+, a turn-on without the permission starts request 2005 and returns true,
        // which vetoes the change. Every other case stores the value and lets it through. Before
        // Android 6 the permission is not checked here.
        initSwitchBar("key_record_sound", false, new ToggleSwitch.OnBeforeCheckedChangeListener() {
            @Override
            public boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean checked) {

                // Handle Android 6 runtime permissions
                if (Utils.isMarshmallowOrLater()) {
                    // Request the RECORD_AUDIO permission before enabling recording:
                    if (checked && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2005);
                        awaitingMicPermission = true;
                        // The change is blocked while the prompt is open. onResume sets the switch from
                        // the result.
                        return true;
                    }
                }
                setSwitchValue(checked);
                return false;
            }
        });

        showPremiumBadge();

        setupSwitchBar();

        // show the empty view if no recorded files exist
        Utils utils = new Utils();
        List<String> currentRecordedFiles = utils.getFilesInDirectory("CrookCatcher/rec", ".mp3");
        if (currentRecordedFiles.size()==0) {
            findPreference("recordings_empty_view").setVisible(true);
        }
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.config_recording);

        Preference recordingDurationPreference = findPreference("key_record_sound_duration");
        // Only reports the chosen duration to analytics, skipped when detached; returning true
        // always saves the value.
        recordingDurationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getActivity() != null) {
                    FirebaseAnalytics.getInstance(getActivity()).setUserProperty("key_record_sound_duratio", newValue.toString());
                }
                return true;
            }
        });
    }
}
