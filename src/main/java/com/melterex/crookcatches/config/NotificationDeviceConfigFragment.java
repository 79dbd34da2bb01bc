package com.melterex.crookcatches.config;

import android.os.Bundle;
import android.view.View;

import com.melterex.crookcatches.R;

/**
 * Settings for the notification posted on this device when intruder pictures are taken. The master
 * switch turns the notification on; the row below can keep it off the lock screen.
 */
public class NotificationDeviceConfigFragment extends SubScreenConfigFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null listener stores the switch value and enables the rows through setSwitchValue.
        initSwitchBar("key_show_alert_notification", true, null);
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.config_notification);
    }
}
