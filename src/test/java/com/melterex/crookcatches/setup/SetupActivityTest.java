/*
 * Robolectric tests for the setup wizard. Each test sets the keyguard shadow to secured or not,
 * and may mark the device admin active or grant permissions. It then launches SetupActivity, moves
 * its ViewPager or taps page views, and idles the main looper so posted work runs. Finally it
 * checks the current page, started intents, dialogs and stored preferences. The page list depends
 * on the API level and the lock state, so page indexes differ between tests: for example, Email is
 * 4 when secured and 5 when not.
 */
package com.melterex.crookcatches.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.receivers.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.setup.SetupPermissionsFragment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * The application whose keyguard, device policy and permission shadows each test sets up
     * before the activity reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets both lock flags before building, so the adapter made during setup() sees the chosen
     * state. The controller is returned so tests can pause, resume or rotate the same activity.
     */
    private ActivityController<SetupActivity> launch(boolean secured, Intent intent) {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Both flags get the same value, so the result does not depend on which of the two the
        // activity reads.
        shadowOf(keyguard).setIsDeviceSecure(secured);
        shadowOf(keyguard).setIsKeyguardSecure(secured);
        return Robolectric.buildActivity(SetupActivity.class, intent).setup();
    }

    private SetupActivity start(boolean secured) {
        return launch(secured, new Intent(app, SetupActivity.class)).get();
    }

    /**
     * Marks AdminReceiver as an active admin in the DevicePolicyManager shadow. Tests call it
     * before launch, or after launch to release the Activate page's gate.
     */
    private void activateAdmin() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.setup_pager);
    }

    /**
     * Collects page titles in adapter order, so a test can compare the whole page list at once.
     */
    private static List<String> titles(Activity activity) {
        PagerAdapter adapter = pager(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i).toString());
        return titles;
    }

    /** Moves the pager as a swipe does and returns the page shown afterwards. */
    private static View goTo(SetupActivity activity, int position) {
        pager(activity).setCurrentItem(position);
        // Idling lets the page change and fragment creation finish. The current item is read back
        // because the wizard can snap back, so the returned view is the page actually shown, not
        // necessarily the one at position.
        shadowOf(Looper.getMainLooper()).idle();
        return page(activity, pager(activity).getCurrentItem()).getView();
    }

    /**
     * Looks up a page fragment by the "android:switcher:<pager id>:<position>" tag under which the
     * pager's fragments are registered; a position not yet created yields null.
     */
    private static Fragment page(SetupActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.setup_pager + ":" + position);
    }

    private static void tap(View root, int id) {
        // Click, then idle, so anything the click posts has run before the caller asserts.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adapterFollowsApiLevelAndScreenLock() {
        // Not secured at the running SDK: Lock sits at index 2, which pushes Permissions to index
        // 6.
        assertEquals(Arrays.asList("Welcome", "Activate", "Lock", "Attempts", "Location", "Email", "Permissions", "Last"),
                titles(start(false)));
        // permissionsPageIndex is a static field, so it is checked right after each start.
        assertEquals(6, SetupActivity.permissionsPageIndex);

        // The static index must follow the adapter of the latest start, not keep the Lock value.
        assertEquals(Arrays.asList("Welcome", "Activate", "Attempts", "Location", "Email", "Permissions", "Last"),
                titles(start(true)));
        assertEquals(5, SetupActivity.permissionsPageIndex);

        // The real SDK level is saved and then replaced through reflection; at LOLLIPOP_MR1 the
        // Location and Permissions pages drop out of both lists.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals(Arrays.asList("Welcome", "Activate", "Attempts", "Email", "Last"), titles(start(true)));
            assertEquals(Arrays.asList("Welcome", "Activate", "Lock", "Attempts", "Email", "Last"), titles(start(false)));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the lowered SDK level for
            // later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void everyPageTitleShowsBelowAnyBar() {
        // With the admin active and camera and storage granted, the gates shown in later tests do
        // not hold the pager while every page is visited.
        activateAdmin();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetupActivity activity = start(false);
        assertNull(activity.getSupportActionBar());
        // The top system window inset marks where the status bar ends; each title's y position in
        // the window must be at or below it.
        int barBottom = activity.getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop();
        for (int i = 0; i < pager(activity).getAdapter().getCount(); i++) {
            // The first child of each page's contentView is taken as that page's title.
            View title = ((ViewGroup) goTo(activity, i).findViewById(R.id.contentView)).getChildAt(0);
            int[] at = new int[2];
            title.getLocationInWindow(at);
            // The page title is the failure message, so a failure names the offending page.
            assertTrue(titles(activity).get(i), at[1] >= barBottom && title.isShown());
        }
    }

    @Test
    public void goToEmailPageOpensTheEmailPage() {
        Intent intent = new Intent(app, SetupActivity.class).putExtra("goToEmailPage", true);
        // Secured there is no Lock page, so Email is at 4; unsecured it is at 5. Without the
        // extra, the wizard opens on Welcome at 0.
        assertEquals(4, pager(launch(true, intent).get()).getCurrentItem());
        assertEquals(5, pager(launch(false, intent).get()).getCurrentItem());
        assertEquals(0, pager(start(true)).getCurrentItem());
    }

    @Test
    public void activateAsksForAdminAndNextWaitsForIt() {
        // Secured, so Activate is at index 1 and Attempts follows at 2.
        ActivityController<SetupActivity> controller = launch(true, new Intent(app, SetupActivity.class));
        View root = goTo(controller.get(), 1);

        SetupActivity activity = controller.get();
        tap(root, R.id.btn_activate_admin);
        // The Activate button asks for admin rights for AdminReceiver through an activity started
        // for result.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(new ComponentName(app, AdminReceiver.class),
                asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Clicking next with no idle in between leaves the shake animation still set on the
        // Activate button when it is checked.
        root.findViewById(R.id.setup_nav_next).performClick();
        assertNotNull(root.findViewById(R.id.btn_activate_admin).getAnimation()); // shaking
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the pager is still on Activate, because the admin is not yet active.
        assertEquals(1, pager(activity).getCurrentItem());

        // A swipe past the page snaps back too, after a rotation as well.
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange builds a new activity instance, so the snap-back is checked against
        // the recreated pager.
        controller.configurationChange();
        activity = controller.get();
        goTo(activity, 2);
        assertEquals(1, pager(activity).getCurrentItem());

        // Once the admin is active, next advances to Attempts at index 2.
        activateAdmin();
        tap(root, R.id.setup_nav_next);
        assertEquals(2, pager(activity).getCurrentItem());
    }

    @Test
    public void lockPageGoesOnOnceTheDeviceIsSecured() {
        activateAdmin();
        // The admin is already active but the device is not secured, so Lock is at index 2.
        ActivityController<SetupActivity> controller = launch(false, new Intent(app, SetupActivity.class));
        SetupActivity activity = controller.get();
        View root = goTo(activity, 2);

        // Next while unlocked shakes the set-lock button and keeps the pager on Lock.
        root.findViewById(R.id.setup_nav_next).performClick();
        assertNotNull(root.findViewById(R.id.btn_set_screen_lock).getAnimation()); // shaking
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager(activity).getCurrentItem());

        tap(root, R.id.btn_set_screen_lock);
        // The button starts the security settings screen directly, not for a result.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The device becomes secure, and pause then resume mimics returning from settings. The
        // wizard moves on to Attempts at 3 with no tap.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager(activity).getCurrentItem());

        // Rotated now, the pages keep the titles they were made with.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Even though the device is secured now, Lock stays among the eight titles after
        // recreation.
        assertEquals(Arrays.asList("Welcome", "Activate", "Lock", "Attempts", "Location", "Email", "Permissions", "Last"),
                titles(controller.get()));
    }

    @Test
    public void attemptsPopupStoresFailsnum() {
        activateAdmin();
        // Secured with the admin active, so Attempts is at index 2, and the shown default is "3".
        SetupActivity activity = start(true);
        View root = goTo(activity, 2);
        TextView number = root.findViewById(R.id.tv_number);
        assertEquals("3", number.getText().toString());

        tap(root, R.id.setup_attempts_limit_preference);
        // The preference opens a popup window whose content is a RecyclerView. It is measured and
        // laid out by hand so its rows exist as children to click.
        RecyclerView list = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The fifth row, index 4, stands for the value 5.
        list.getChildAt(4).performClick();

        // The choice is stored as a string under key_failsnum in the default preferences file, and
        // the same TextView shows it.
        assertEquals("5", app.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getString("key_failsnum", null));
        assertEquals("5", number.getText().toString());
    }

    @Test
    public void locationSwitchSendsToSettingsAndTakesTheResult() {
        activateAdmin();
        // Location permissions are held but location is off, so the switch has to go through the
        // settings screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        ActivityController<SetupActivity> controller = launch(true, new Intent(app, SetupActivity.class));
        SetupActivity activity = controller.get();
        // Secured, so Location is the page at index 3.
        View root = goTo(activity, 3);
        SwitchCompat locationSwitch = root.findViewById(R.id.switch_setup_permissions_location);

        // The tap leaves the switch off and opens location source settings for result with request
        // code 1005.
        tap(root, R.id.setup_permissions_location_item);
        assertFalse(locationSwitch.isChecked());
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(1005, asked.requestCode);

        // That screen always answers RESULT_CANCELED: location still off leaves the switch off
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(locationSwitch.isChecked());

        tap(root, R.id.setup_permissions_location_item);
        asked = shadowOf(activity).getNextStartedActivityForResult();
        // Rotated while the settings were open
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        activity = controller.get();
        // Location is on before the result arrives, and the switch turns on although the result is
        // RESULT_CANCELED. The page therefore goes by the current location state, and it also
        // stores key_geotag as true.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locationSwitch.isChecked());
        assertTrue(app.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getBoolean("key_geotag", false));
    }

    @Test
    public void locationSwitchWithoutPermissionShowsTheAlwaysNoticeFirst() {
        activateAdmin();
        // No location permission is granted here, so a tap must first show the notice dialog.
        SetupActivity activity = start(true);
        View root = goTo(activity, 3);
        SwitchCompat locationSwitch = root.findViewById(R.id.switch_setup_permissions_location);

        tap(root, R.id.setup_permissions_location_item);
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_permission_always_notice_android11),
                notice.getContentView().getText().toString());
        // Confirming the notice requests fine and background location together, in that order.
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // The answer reaches the page: granted turns the switch on (location is on here).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Request code 2002 is delivered straight to the page with empty arrays. The switch still
        // turns on, so the page rechecks the granted permissions rather than reading the arrays.
        page(activity, 3).onRequestPermissionsResult(2002, new String[0], new int[0]);
        assertTrue(locationSwitch.isChecked());
    }

    @Test
    public void lastIsOutOfReachUntilCameraAndStorageAreHeld() {
        activateAdmin();
        // Secured, so Permissions is at index 5; camera and storage are not granted.
        SetupActivity activity = start(true);
        View root = goTo(activity, 5);

        // Next is refused, the pager stays on 5, and a warning dialog with the permission switches
        // shows instead.
        tap(root, R.id.setup_nav_next);
        assertEquals(5, pager(activity).getCurrentItem());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNotNull(warning.findViewById(R.id.switch_setup_permissions_camera));

        // Granting them from the warning's switches dismisses it and restarts the wizard.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((SetupPermissionsFragment) activity.getSupportFragmentManager().findFragmentByTag("permissions_dialog"))
                .onRequestPermissionsResult(2003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_GRANTED});
        // The warning closes, and the activity finishes after starting a new SetupActivity.
        assertFalse(warning.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(SetupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsPageGoesToLastWhichReturnsToMain() {
        activateAdmin();
        SetupActivity activity = start(true);
        View root = goTo(activity, 5);

        // The grant button requests camera and storage together.
        tap(root, R.id.btn_grant_permissions);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both are granted under request code 2004; after idling, the wizard moves on to Last at
        // index 6.
        page(activity, 5).onRequestPermissionsResult(2004,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, pager(activity).getCurrentItem());

        // Next on Last opens MainActivity and finishes the wizard.
        tap(page(activity, 6).getView(), R.id.setup_nav_next);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
