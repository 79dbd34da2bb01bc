/*
 * Runs the picture settings screen: it reports changes to rotation, shutter delay, geotagging and
 * picture layout as analytics user properties, lets geotagging turn on only with location
 * permission and location services, and locks two layout values unless the host activity reports
 * premium. Turning geotagging on goes through onGeotagChanged, which clears the switch and sets it
 * only when both conditions hold. Otherwise it continues through a permission request (code 2002),
 * an explanatory dialog or a location-settings check (code 1005), and onLocationSettingsResult
 * applies such a check's result code. A warning row keyed "error_pref" is added or removed to
 * match the stored geotag value, and errorShown records whether it is on screen.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.LocationService;
import com.melterex.crookcatches.config.SubScreenConfigFragment;
import com.melterex.crookcatches.preferences.CustomLayoutPreference;
import com.takisoft.preferencex.SimpleMenuPreference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.feature.BillingHelper;
import app.feature.PermissionUtils;
import app.feature.Utils;

import androidx.core.content.ContextCompat;

public class PictureSettingsFragment extends SubScreenConfigFragment {

    /**
     * Premium state is read once in onCreatePreferencesFix, and the layout change listener uses
     * that value afterwards.
     */
    private boolean unlocked;
    /**
     * Keeps showLocationWarning from adding a second "error_pref" row; only hideLocationWarning
     * resets it, and only after it actually removed the row.
     */
    private boolean errorShown = false;

    private SwitchPreference geotagPreference;
    /**
     * Adds two spaces and puts the lock image on the last one, e.g. "Grid" becomes "Grid  "
     * (length 6) with the ImageSpan covering index 5 to 6, so one space stays as a gap before the
     * icon.
     */
    private CharSequence appendLockIcon(CharSequence text) {
        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.ic_lock_white);
        SpannableStringBuilder label = new SpannableStringBuilder();

        label.append(text);
        label.append("  ");
        label.setSpan(imageSpan, label.length() - 1, label.length(), 0);

        return label;
    }

    private void requestLocationPermission() {
        // Code 2002 is the one onRequestPermissionsResult checks for.
        requestPermissions(PermissionUtils.getLocationPermissions(), 2002);
    }

    private void showLocationWarning() {
        // Without this check every refresh would add another warning row.
        if (errorShown) return;

        final PreferenceScreen screen = getPreferenceScreen();
        final CustomLayoutPreference pref = new CustomLayoutPreference(getActivity());
        pref.setKey("error_pref");
        // Order 3 sets where the warning row sits among the screen's preferences.
        pref.setOrder(3);
        pref.setLayoutResource(R.layout.preference_location_services_off);

        pref.setLayoutCallback(new CustomLayoutPreference.LayoutCallback() {
            @Override
            public void onLayout(PreferenceViewHolder holder) {
                holder.findViewById(R.id.btnEnable).setOnClickListener(
                        (View view) -> PictureSettingsFragment.this.onLocationServiceHintClicked(view)
                );
            }
        });

        screen.addPreference(pref);
        setPreferenceScreen(screen);

        Preference geotag = findPreference("key_geotag");
        // The red location-off icon marks geotagging as not working; hideLocationWarning puts the
        // white location icon back.
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_location_off_32dp);
        icon.setTint(getResources().getColor(R.color.material_red_A200));

        geotag.setIcon(icon);

        errorShown = true;
    }

    private void onLocationServiceHintClicked(View view) {
        LocationService.checkLocationSettings(getActivity(), getActivity(), 1004);
    }

    private static boolean onRotationChanged(FirebaseAnalytics analytics, Preference preference, Object newValue) {
        analytics.setUserProperty("key_picturerotation", newValue.toString());
        return true;
    }

    private static boolean onDelayChanged(FirebaseAnalytics analytics, Preference preference, Object newValue) {
        analytics.setUserProperty("key_cameraShutterDelay", newValue.toString());
        return true;
    }

    /**
     * Registers the change listeners of the picture settings.
     *
     * @param savedInstanceState Current instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
        findPreference("key_picturerotation").setOnPreferenceChangeListener(
                (Preference preference, Object newValue) -> onRotationChanged(analytics, preference, newValue)
        );
        findPreference("key_cameraShutterDelay").setOnPreferenceChangeListener(
                (Preference preference, Object newValue) -> onDelayChanged(analytics, preference, newValue)
        );

        geotagPreference = findPreference("key_geotag");
        geotagPreference.setOnPreferenceChangeListener(this::onGeotagChanged);
    }

    private boolean onGeotagChanged(Preference preference, Object newValue) {
        // The value comes from a SwitchPreference, so it is a Boolean.
        if ((Boolean) newValue) {
            // The switch is cleared first, so it stays off unless permission and enabled location
            // are both confirmed, here or later in a callback.
            geotagPreference.setChecked(false);

            if (PermissionUtils.hasLocationPermissions(getActivity())) {
                if (!Utils.isLocationEnabled(getActivity())) {
                    // The result of this check is handled under code 1005; the switch stays off
                    // until then.
                    LocationService.checkLocationSettings(getActivity(), getActivity(), 1005);
                } else {
                    geotagPreference.setChecked(true);
                }

            } else {
                // The dialog's positive button requests the permission, while cancelling or
                // declining leaves the switch off.
                if (Utils.isAndroid10OrLater()) { // On A10+ the user is told about the "always" location access first
                    showAlwaysPermissionDialog();
                } else { // If we don't have permission, request it
                    requestLocationPermission();
                }
            }
        } else {
            // Turning geotagging off also removes any warning row, since location state no longer
            // matters.
            hideLocationWarning();
        }

        // The activity can be gone by the time this runs, so analytics is only written while it is
        // attached.
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setUserProperty("key_geotag", newValue.toString());
        }

        // Turning on keeps the state set above; turning off is stored as asked.
        return !(Boolean) newValue;
    }

    private void hideLocationWarning() {
        // The row exists only after showLocationWarning, so when the lookup finds nothing,
        // errorShown and the icon are left unchanged.
        final Preference pref = getPreferenceScreen().findPreference("error_pref");

        if (pref != null) {
            getPreferenceScreen().removePreference(pref);
            errorShown = false;

            findPreference("key_geotag").setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_location_white_32dp));
        }
    }

    /**
     * Shows the warning when geotagging is stored as on but location is disabled, and hides it
     * otherwise. It returns early while getActivity() is null.
     */
    private void updateLocationWarning() {
        if (getActivity() == null) return;
        SharedPreferences sPref = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        // Reads the stored value, not the switch, so the warning follows what was saved.
        if (sPref.getBoolean("key_geotag", false) && !Utils.isLocationEnabled(getActivity())) {
            showLocationWarning();
        } else if (errorShown) {
            hideLocationWarning();
        }
    }

    private void showAlwaysPermissionDialog() {
        String permissionText;

        permissionText = getActivity().getResources().getString(R.string.location_permission_always_notice);

        // On Android 11 and later the notice text replaces the default one.
        if (Utils.isAndroid11OrLater()) {
            permissionText = getActivity().getResources().getString(R.string.location_permission_always_notice_android11);
        }

        new MaterialDialog.Builder(getActivity())
                .content(permissionText)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .cancelListener(this::onPermissionDialogDismissed)
                .onNegative(this::onPermissionDialogNegative)
                .onPositive(this::onPermissionDialogPositive)
                .show();
    }

    private void onPermissionDialogPositive(MaterialDialog materialDialog, DialogAction dialogAction) {
        requestLocationPermission();
    }

    private void onPermissionDialogNegative(MaterialDialog materialDialog, DialogAction dialogAction) {
        geotagPreference.setChecked(false);
    }

    private void onPermissionDialogDismissed(DialogInterface dialogInterface) {
        geotagPreference.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2002) {
            // The permission is checked again rather than read from grantResults, so the result
            // reflects the current state.
            boolean permissionGranted = PermissionUtils.hasLocationPermissions(getActivity());

            boolean locationEnabled = Utils.isLocationEnabled(getActivity());

            // The switch ends on only when permission is granted and location is enabled; in every
            // other case it is turned off.
            geotagPreference.setChecked(permissionGranted && locationEnabled);
            // With permission but location off, the user is sent to the same location-settings
            // check as in onGeotagChanged.
            if (permissionGranted && !locationEnabled)
                LocationService.checkLocationSettings(getActivity(), getActivity(), 1005);

            // When permission is still missing on Android 10+, the explanation dialog appears
            // again, and its positive button repeats the request.
            if (Utils.isAndroid10OrLater() && !permissionGranted) { // On Android 10+ we may need to show an explanatory dialog
                showAlwaysPermissionDialog();
            }
        }
    }

    /**
     * Prepares the fragment for use. Sets up the switch bar and the location warning.
     *
     * @param view               The View of this fragment.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picture switch defaults to on and has no toggle listener of its own.
        initSwitchBar("key_picture_enabled", true, null);
        // The warning is recomputed each time the view is created, so it reflects location changes
        // made while the screen was away.
        updateLocationWarning();
    }


    public void onLocationSettingsResult(int resultCode) {
        // RESULT_OK turns geotagging on and any other code turns it off; the warning is then
        // recomputed from the stored value.
        geotagPreference.setChecked(resultCode == Activity.RESULT_OK);
        updateLocationWarning();
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.config_picture);

        // Requires the host to be MainActivity; premium status is read only here, so a later
        // purchase takes effect when the screen is rebuilt.
        unlocked = ((MainActivity) getActivity()).isPremium();

        SimpleMenuPreference pictureConfig = (SimpleMenuPreference) findPreference("key_picture_config");
        if (!unlocked) {
            // The last two layouts are locked; mark them with a lock icon
            final CharSequence[] entries = pictureConfig.getEntries();
            // Requires at least two entries; the labels get a lock icon, but their values are
            // unchanged.
            entries[entries.length - 2] = appendLockIcon(entries[entries.length - 2]);
            entries[entries.length - 1] = appendLockIcon(entries[entries.length - 1]);
            pictureConfig.setEntries(entries);
        }


        pictureConfig.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Choosing "2:2" or "3:1" without premium opens the unlock flow, and returning
                // false keeps the previous value stored.
                if (!unlocked && (newValue.equals("2:2") || newValue.equals("3:1"))) {
                    BillingHelper.showPremiumUnlock(getActivity());
                    return false;
                }
                // Analytics is only written while the fragment is attached to an activity.
                if (getActivity() != null) {
                    FirebaseAnalytics.getInstance(getActivity()).setUserProperty("key_picture_config", String.valueOf(newValue));
                }
                return true;
            }
        });
    }
}
