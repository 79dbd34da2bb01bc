/*
 * These Robolectric tests drive the settings tab of MainActivity by clicking preferences and the
 * switch bar, then check summaries, the fragment in the container, stored preferences, toasts,
 * started intents and component states. Each test starts with launch, which can record an owned
 * purchase first, builds the activity while idling the main looper between lifecycle steps, and
 * returns the MainConfigFragment child of the main fragment. open then taps a row and returns the
 * fragment that replaced the container. The helpers read the shared activity field, so prefs,
 * switchBar and open work only after launch. tearDown empties the owned purchases so a premium
 * test cannot leave later tests premium.
 */
package com.melterex.crookcatches.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;
import com.melterex.crookcatches.ui.switchbar.SwitchBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** The settings tab of MainActivity: the main list, its sub-screens, their switch bars and the disguise. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Set by each launch call; a second launch in the same test replaces it, and later helpers
     * then act on the new activity.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // The owned purchases are held statically on BillingClient, so they outlive a test unless
        // they are emptied here.
        BillingClient.setOwnedPurchasesForTest(Collections.emptyList());
    }

    private static void idle() {
        // Runs main-looper tasks that are due within the next 300 ms, which includes posted
        // fragment transactions and billing callbacks, so assertions see their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private SharedPreferences prefs() {
        // The settings file is named after the package plus "_preferences", the name a
        // PreferenceManager default file takes.
        return activity.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
    }

    private MainConfigFragment launch(boolean premium) throws Exception {
        // The purchase is registered before the activity is built, so the first billing query
        // already sees the product as owned.
        if (premium) // owned through the billing stand-in
            BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                    "{\"productIds\":[\"unlock_ads\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        // The store answers before the settings tab is built.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        idle();
        activity = controller.start().resume().visible().get();
        idle();
        // Checks the premium state first, so a billing setup that went wrong fails here and not in
        // some later, less clear assertion.
        assertEquals(premium, activity.isPremium());
        // The settings tab lives in the child fragment manager of the main fragment, not in the
        // activity's manager; the first MainConfigFragment found there is used.
        for (Fragment f : activity.getMainFragment().getChildFragmentManager().getFragments())
            if (f instanceof MainConfigFragment) return (MainConfigFragment) f;
        throw new AssertionError("no settings tab");
    }

    private SubScreenConfigFragment open(MainConfigFragment config, String key) {
        // The click replaces the content of R.id.container; idle lets that transaction run before
        // the fragment is read.
        config.findPreference(key).performClick();
        idle();
        // The cast throws if the row opened something other than a SubScreenConfigFragment.
        return (SubScreenConfigFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private SwitchBar switchBar() {
        // The switch bar belongs to the activity layout, so every sub-screen shares this one bar.
        return (SwitchBar) activity.findViewById(R.id.switchBar);
    }

    private static String summary(MainConfigFragment config, String key) {
        // String.valueOf turns a null summary into "null", so the "" check in summaryRules needs
        // an empty summary, not a missing one.
        return String.valueOf(config.findPreference(key).getSummary());
    }

    @Test
    public void mainListShowsEachRowsSummary() throws Exception {
        // Values are written through the application before launch, so the settings list reads
        // them when it first builds its summaries.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE).edit()
                .putString("key_failsnum", "4").putString("key_picture_config", "1:1")
                .putBoolean("key_record_sound", true).putString("key_record_sound_duration", "30")
                .putBoolean("key_show_alert_dialog", true)
                .putBoolean("key_hide_notifications_on_lock_screen", true).commit();
        MainConfigFragment config = launch(false);

        assertEquals("Report a successful unlock after 4 attempts", summary(config, "key_detect_break_in"));
        // The stored picture config "1:1" becomes "1 front, 1 back".
        assertEquals("1 front, 1 back", summary(config, "action_picture"));
        assertEquals("Records 30 seconds", summary(config, "action_record"));
        // No alarm key was written, so the alarm row falls back to "Off".
        assertEquals("Off", summary(config, "action_alarm"));
        assertEquals("On", summary(config, "action_message"));
        assertEquals("Off", summary(config, "notification_email"));
        assertEquals("Hidden on lock screen", summary(config, "notification_device"));
    }

    @Test
    public void summaryRules() throws Exception {
        MainConfigFragment config = launch(false);
        // A new attempts count names itself before it is stored; a count off the list gives no summary.
        assertTrue(config.findPreference("key_failsnum").callChangeListener("2"));
        assertEquals("Report a successful unlock after 2 attempts", summary(config, "key_detect_break_in"));
        // The result is ignored here; only the summary it leaves behind is checked.
        config.findPreference("key_failsnum").callChangeListener("9");
        assertEquals("", summary(config, "key_detect_break_in"));

        // A duration off the list reads plain "on"; pictures switched off read "off"; the device
        // notification is on by default.
        prefs().edit().putBoolean("key_record_sound", true).putString("key_record_sound_duration", "45")
                .putBoolean("key_picture_enabled", false).commit();
        assertEquals("On", summary(config, "action_record"));
        assertEquals("Off", summary(config, "action_picture"));
        // key_show_alert_notification was never written, so its default decides this summary.
        assertEquals("On", summary(config, "notification_device"));
    }

    @Test
    public void rowsOpenTheirScreensWithTitleAndBack() throws Exception {
        MainConfigFragment config = launch(false);
        // Each pair is a row key and the simple class name of the screen it must open;
        // getSimpleName compares without the package.
        String[][] rows = {{"action_record", "RecordingConfigFragment"}, {"action_message", "MessageConfigFragment"},
                {"notification_email", "EmailConfigFragment"}, {"notification_device", "NotificationDeviceConfigFragment"}};
        for (String[] row : rows) {
            Preference pref = config.findPreference(row[0]);
            SubScreenConfigFragment screen = open(config, row[0]);
            assertEquals(row[1], screen.getClass().getSimpleName());
            Toolbar toolbar = (Toolbar) screen.getView().findViewById(R.id.toolbar);
            assertEquals(pref.getTitle(), toolbar.getTitle());
            // The shared switch bar must be shown for each of these screens.
            assertEquals(View.VISIBLE, switchBar().getVisibility());

            for (int i = 0; i < toolbar.getChildCount(); i++) // the navigation (back) button
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
            idle();
            // After the back tap the container holds the main fragment again, so the next loop
            // pass can tap its row on the same config fragment.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.cyverio.MainFragment);
        }
    }

    @Test
    public void rerunSetupAndUninstall() throws Exception {
        MainConfigFragment config = launch(false);
        config.findPreference("pref_setup").performClick();
        // The setup row starts its activity from the activity, while the uninstall request below
        // is read from the application's queue.
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        config.findPreference("pref_uninstall").performClick();
        Intent uninstall = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The delete request names this app through a package: URI.
        assertEquals("package:com.melterex.crookcatches", uninstall.getDataString());
    }

    @Test
    public void deviceNotificationSwitchBarStoresItsKeyAndEnablesTheRows() throws Exception {
        // The device notification screen is opened on a free user, so the rows checked below are
        // reached without any purchase.
        SubScreenConfigFragment screen = open(launch(false), "notification_device");
        Preference hide = screen.findPreference("key_hide_notifications_on_lock_screen");
        // On by default, and not behind the premium gate.
        assertTrue(switchBar().isSwitchChecked());
        assertTrue(hide.isEnabled());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.premium_badge).getVisibility());

        // Tapping the bar and tapping its switch both toggle; this tap turns it off.
        switchBar().performClick();
        // The default true means only a stored false makes this pass.
        assertFalse(prefs().getBoolean("key_show_alert_notification", true));
        assertFalse(hide.isEnabled());
        assertFalse(switchBar().isSwitchChecked());

        switchBar().getSwitch().performClick();
        // Here the default is false, so only a stored true passes.
        assertTrue(prefs().getBoolean("key_show_alert_notification", false));
        assertTrue(hide.isEnabled());

        hide.performClick();
        // The row under the bar stores its own key independently of the bar's key.
        assertTrue(prefs().getBoolean("key_hide_notifications_on_lock_screen", false));
    }

    @Test
    public void freeUserSwitchBarOpensThePurchaseAndStaysOff() throws Exception {
        SubScreenConfigFragment screen = open(launch(false), "action_message");
        // For a free user this screen shows the premium badge, unlike the device notification
        // screen.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.premium_badge).getVisibility());

        switchBar().getSwitch().performClick();
        idle();
        // The toast shows the purchase flow ran and found no product; the switch is put back off
        // and the key is never written.
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        assertFalse(switchBar().isSwitchChecked());
        assertFalse(prefs().contains("key_show_alert_dialog"));

        // Clearing the toast means the next check proves the bar tap showed a toast of its own.
        ShadowToast.reset();
        switchBar().performClick();
        idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("key_show_alert_dialog"));
    }

    @Test
    public void messageSwitchOnWithoutTextOpensTheEditor() throws Exception {
        SubScreenConfigFragment screen = open(launch(true), "action_message");
        // With no message stored, the summary falls back to the default message text.
        assertEquals(activity.getString(R.string.config_alert_message_default),
                screen.findPreference("key_alert_dialog_message").getSummary());

        switchBar().getSwitch().performClick();
        idle();
        assertTrue(prefs().getBoolean("key_show_alert_dialog", false));
        // PreferenceFragmentCompat adds its edit dialogs under this tag, so a fragment found here
        // means the message editor opened.
        assertNotNull(screen.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"));
    }

    @Test
    public void recordingNeedsTheMicrophoneAndListsRecordings() throws Exception {
        // A file in the recordings folder before launch keeps the empty view hidden when the
        // screen is built.
        File rec = new File(Environment.getExternalStorageDirectory(), "CrookCatcher/rec/rec_1.mp3");
        rec.getParentFile().mkdirs();
        assertTrue(rec.createNewFile());
        SubScreenConfigFragment screen = open(launch(true), "action_record");
        assertFalse(screen.findPreference("recordings_empty_view").isVisible());

        // Without the permission the switch asks for it and stays off until it is granted.
        switchBar().getSwitch().performClick();
        // Robolectric keeps RECORD_AUDIO denied until granted, so the request leaves the switch
        // and the key off.
        assertFalse(switchBar().isSwitchChecked());
        assertFalse(prefs().getBoolean("key_record_sound", false));
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // onResume checks the permission again and turns recording on once it is granted.
        screen.onResume();
        assertTrue(switchBar().isSwitchChecked());
        assertTrue(prefs().getBoolean("key_record_sound", false));

        rec.delete();
        activity.onBackPressed();
        idle();
        // The list is read when the screen is built, so a new launch is needed to see the empty
        // view after the file is deleted.
        assertTrue(open(launch(true), "action_record").findPreference("recordings_empty_view").isVisible());
    }

    @Test
    public void disguiseSwapsTheLauncherEntry() throws Exception {
        MainConfigFragment config = launch(true);
        PackageManager pm = activity.getPackageManager();
        ComponentName main = new ComponentName(activity, "com.melterex.crookcatches.MainActivity");
        // Both launcher entries are named by class name so their enabled states can be read from
        // the package manager.
        ComponentName disguise = new ComponentName(activity, "com.melterex.crookcatches.MainActivityDisguise");

        config.findPreference("key_disguise_app").performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(disguise));
        assertEquals(activity.getString(R.string.disguising), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("key_disguise_app", false));

        // Turning the disguise off needs no dialog: the states flip back right after the click.
        config.findPreference("key_disguise_app").performClick();
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(disguise));
        assertEquals(activity.getString(R.string.changing_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLockStaysOffUntilAPatternIsSet() throws Exception {
        MainConfigFragment config = launch(false);
        config.findPreference("key_app_lock").performClick();
        idle();
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        // A free user gets the purchase flow instead, and the lock key stays false.
        assertFalse(prefs().getBoolean("key_app_lock", false));

        // A second launch as premium replaces the activity field for the rest of the test.
        config = launch(true);
        androidx.preference.SwitchPreference lock = config.findPreference("key_app_lock");
        lock.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySetPatternActivity.class.getName(), started.getComponent().getClassName());
        // Leaving the pattern screen without a pattern keeps the app open.
        assertFalse(prefs().getBoolean("key_app_lock", true));

        // setup runs the full lifecycle on the exact intent the settings screen started.
        MySetPatternActivity setter = Robolectric.buildActivity(MySetPatternActivity.class, started).setup().get();
        // The same cell sequence is drawn twice; after that the test expects the lock to count as
        // set.
        PatternLockTest.draw(setter, 0, 3, 6, 7);
        PatternLockTest.draw(setter, 0, 3, 6, 7);
        // onResume re-reads the lock state, which turns the switch on once a pattern exists.
        config.onResume();
        assertTrue(lock.isChecked());
    }

    @Test
    public void analyticsSwitchedOffStaysOffAfterANewStart() throws Exception {
        launch(false).findPreference("key_analytics").performClick();
        // The tap stores false; the default true means a missing key would fail.
        assertFalse(prefs().getBoolean("key_analytics", true));

        // A new start of the app is a new process, which keeps no object of the last one.
        ReflectionHelpers.setStaticField(FirebaseAnalytics.class, "instance", null);
        launch(false);
        ShadowLog.clear();
        // No log under the FirebaseAnalytics tag after this button tap shows that collection
        // stayed off in the new instance.
        activity.findViewById(R.id.btn_adView_premium_unlock).performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }
}
