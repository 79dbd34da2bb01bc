/*
 * Setup page with a switch that enables geotagging through the "key_geotag" preference. Turning
 * the switch on first resets it to off, and it goes back on only when location permission is held
 * and location is enabled. Otherwise the page asks for permission, first showing a notice dialog
 * on Android 10 or later, or starts the location settings check. Permission results arrive in
 * onRequestPermissionsResult and settings results through SetupActivity.onActivityResult and
 * onLocationSettingsResult. Both set the switch, which runs the same listener again.
 */
package com.melterex.crookcatches.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.LocationService;

import setup.fragments.SetupFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.feature.PermissionUtils;
import app.feature.Utils;

public class SetupLocationFragment extends SetupFragment {

    private SharedPreferences preferences;
    private SwitchCompat locationSwitch;

    /**
     * 2002 must match the request code checked in onRequestPermissionsResult.
     */
    void requestLocationPermission() {
        // The permission result goes to this fragment's onRequestPermissionsResult.
        requestPermissions(PermissionUtils.getLocationPermissions(), 2002);
    }

    /**
     * Runs when the notice dialog is cancelled without a button, such as by the back key.
     */
    private void uncheckLocationSwitch(DialogInterface dialogInterface) {
        // Dialog was closed, so uncheck switch
        locationSwitch.setChecked(false);
    }

    private void onLocationDialogCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        // User has tapped cancel, so uncheck switch
        locationSwitch.setChecked(false);

    }

    private void onLocationDialogConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        // User has tapped OK
        requestLocationPermission();
    }

    private void showAlwaysLocationNotice() {

        String message = getActivity().getResources()
                .getString(R.string.location_permission_always_notice);

        // Android 11 and later get a different text for the same notice.
        if (Utils.isAndroid11OrLater()) {
            message = getActivity().getResources()
                    .getString(R.string.location_permission_always_notice_android11);
        }


        new MaterialDialog.Builder(getActivity())
                .content(message)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .cancelListener(
                        SetupLocationFragment.this::uncheckLocationSwitch
                )
                .onNegative(
                        SetupLocationFragment.this::onLocationDialogCancel
                )
                .onPositive(
                        SetupLocationFragment.this::onLocationDialogConfirm
                )
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2002) {

            boolean permissionsGranted = PermissionUtils.hasLocationPermissions(getActivity());
            // Setting true here fires the switch listener, which checks that location is enabled
            // before saving "key_geotag"; setting false while already off changes nothing.
            locationSwitch.setChecked(permissionsGranted);

            // While permission is still missing on Android 10 or later the notice comes back, so
            // the user leaves it only by granting or cancelling.
            if (Utils.isAndroid10OrLater() && !permissionsGranted) {
                showAlwaysLocationNotice();
            }
        }
    }

    void onLocationSettingsResult(int resultCode) {
        // RESULT_OK sends the switch through the listener, which saves "key_geotag" only if
        // location is now enabled.
        locationSwitch.setChecked(resultCode == Activity.RESULT_OK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.setup_5_location, container, false);
        locationSwitch = rootView.findViewById(R.id.switch_setup_permissions_location);

        preferences = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        // The switch is set before its listener is attached below, so restoring it here writes no
        // preference; it stays off if permission was revoked since.
        if (preferences.getBoolean("key_geotag", false)) {
            if (PermissionUtils.hasLocationPermissions(getActivity())) {
                locationSwitch.setChecked(true);
            }
        }

        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchCompat, boolean isChecked) {
                // The switch is turned off first and turned on again below only once permission
                // and location are both in place. CompoundButton does not call the listener again
                // for setChecked calls made while that listener runs, so these calls don't
                // recurse.
                if (isChecked) {

                    // User just checked the location switch (requesting access)

                    switchCompat.setChecked(false);

                    if (PermissionUtils.hasLocationPermissions(getActivity())) {

                        // Check location settings

                        if (Utils.isLocationEnabled(getActivity())) {
                            locationSwitch.setChecked(true);
                            preferences.edit().putBoolean("key_geotag", true).apply();
                        } else {
                            // The result comes back to SetupActivity.onActivityResult under
                            // request code 1005, which passes it to onLocationSettingsResult.
                            LocationService.checkLocationSettings(getActivity(), getActivity(), 1005);
                        }
                    } else {
                        // App does not have location permissions

                        if (Utils.isAndroid10OrLater()) {
                            showAlwaysLocationNotice();
                        } else {
                            requestLocationPermission();
                        }
                    }
                } else {
                    // Turning the switch off disables geotagging at once, with no permission
                    // change.
                    preferences.edit().putBoolean("key_geotag", false).apply();
                }
            }
        });

        rootView.findViewById(R.id.setup_permissions_location_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row only turns the switch on; turning it off needs the switch
                // itself.
                if (!locationSwitch.isChecked()) {
                    locationSwitch.setChecked(true);
                }
            }
        });


        rootView.findViewById(R.id.setup_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToPreviousPage();
            }
        });

        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToNextPage();
            }
        });

        return rootView;
    }
}
