/*
 * Sets up the alert-message screen: a switch bar for key_show_alert_dialog and an editable message
 * that falls back to a default text while nothing is stored. When the switch is turned on with no
 * stored message, the message editor opens by itself so the user can write one.
 */
package com.melterex.crookcatches.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.switchbar.ToggleSwitch;
import com.takisoft.preferencex.EditTextPreference;

public class MessageConfigFragment extends SubScreenConfigFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SharedPreferences prefs = getActivityPrefs();
        EditTextPreference messagePreference = findPreference("key_alert_dialog_message");

        // If no message is stored, show the default message
        String storedMessage = prefs.getString("key_alert_dialog_message", null);
        // Only the summary changes; nothing is written, so the stored value stays null until the
        // user saves a message.
        if (storedMessage == null) {
            messagePreference.setSummary(getResources().getString(R.string.config_alert_message_default));
        }

        // Runs each time the edit dialog binds its field: a null stored message fills in the
        // default and selects all of it, so typing replaces it.
        messagePreference.setOnBindEditTextListener(new androidx.preference.EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Same logic as above, but this one adds default value on dialog show
                String storedMessage = prefs.getString("key_alert_dialog_message", null);
                if (storedMessage == null) {
                    editText.setText(R.string.config_alert_message_default);
                    editText.selectAll();
                }
            }
        });

        // The value is saved first and false is always returned, so the switch change always goes
        // through; opening the editor is an extra step, not a condition for the change.
        initSwitchBar("key_show_alert_dialog", false, new ToggleSwitch.OnBeforeCheckedChangeListener() {
            @Override
            public boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean checked) {
                setSwitchValue(checked);

                // Check to see if there is a value already set
                String storedMessage = prefs.getString("key_alert_dialog_message", null);

                if (checked && storedMessage == null) { // there is no stored value for message
                    // Runs when the switch is turned on and no message is stored. performClick is
                    // called 250 ms later.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                @SuppressLint("RestrictedApi")
                                public void run() {
                                    messagePreference.performClick();
                                }
                    },
                    250);
                }
                return false;
            }
        });

        showPremiumBadge();
        setupSwitchBar();
    }

    /**
     * Opens the same named preferences file that EmailConfigFragment uses.
     */
    private SharedPreferences getActivityPrefs() {
        return getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.config_message);
    }
}
