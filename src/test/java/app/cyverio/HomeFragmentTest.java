/*
 * Robolectric tests of the home tab inside a fully set-up MainActivity. A shared controller keeps
 * the last launched activity so tests can pause and resume it, which makes the tab reread admin
 * state and preferences. Device-admin and location state are set on the shadows of the system
 * services, and preferences are written straight to the default preferences file before a
 * relaunch. Started intents are read back from the activity's shadow.
 */
package app.cyverio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.receivers.AdminReceiver;
import com.melterex.crookcatches.setup.SetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.about.AboutFragment;
import settings.PictureSettingsFragment;

/** The home tab: device-admin switch, cards, the web message and the version label. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The application context, used to write preferences and set the location shadow before a
     * relaunch.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // Kept in the field so a test can pause and resume this same activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances 200 ms of simulated main-looper time and runs the tasks that fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void adminSwitchAsksForActivationAndOffRemovesTheAdmin() {
        MainActivity a = launch();
        SwitchCompat sw = a.findViewById(R.id.switch_compat_activate);
        TextView status = a.findViewById(R.id.tv_home_switch_status);
        ComponentName admin = new ComponentName(a, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(a.getString(R.string.deactivated), status.getText().toString());

        // Cancelling the explanation puts the switch back.
        sw.setChecked(true);
        // The switch stays disabled while the explanation dialog is showing.
        assertFalse(sw.isEnabled());
        // Cancelling the dialog, as Back would, is a different path from pressing one of its
        // buttons.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(sw.isChecked());
        assertTrue(sw.isEnabled());

        sw.setChecked(true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Only the low 16 bits are compared, because a request started from a fragment carries
        // extra bits above them.
        assertEquals(1, request.requestCode & 0xffff);

        // The system screen granted it: back on the screen the switch and label follow.
        shadowOf(dpm).setActiveAdmin(admin);
        // Pausing and resuming reproduces the return from the system screen, when the tab reads
        // the admin state again.
        controller.pause().resume();
        assertTrue(sw.isChecked() && sw.isEnabled());
        assertEquals(a.getString(R.string.activated), status.getText().toString());

        sw.setChecked(false);
        // Unchecking removes the admin at once, with no dialog.
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(a.getString(R.string.deactivated), status.getText().toString());
    }

    @Test
    public void infoAndHelpOpenAboutOnTheirPages() {
        MainActivity a = launch();
        a.findViewById(R.id.ibtn_info).performClick();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        // Info opens About on its first tab.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // Back leaves About, so the help card below is clicked from the home tab.
        a.onBackPressed();
        idle();

        a.findViewById(R.id.home_card_help).performClick();
        idle();
        // The help card opens About on tab index 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void cardsShowOnTheirConditionsAndDoWhatTheySay() {
        MainActivity a = launch();
        // Nothing asks for attention by default; the rate card never shows on Android 11+.
        for (int id : new int[]{R.id.home_card_rate, R.id.home_card_location, R.id.home_card_email})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        // The version label starts with the app name followed by v.
        assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().startsWith("CrookCatcher v"));

        // The default preferences file is named after the package plus _preferences; commit writes
        // it synchronously, before the relaunch reads it.
        app.getSharedPreferences("com.melterex.crookcatches_preferences", 0).edit().putBoolean("key_geotag", true)
                .putBoolean("key_send_email", true).putString("key_email_sender_account", "owner@example.com").commit();
        // With geotagging on and location services off, the location card is expected to show.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // Relaunched so the home tab reads the new settings when it is created.
        a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_card_location).getVisibility());
        View email = a.findViewById(R.id.home_card_email);
        assertEquals(View.VISIBLE, email.getVisibility());

        email.performClick();
        Intent setup = shadowOf(a).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        // The email card opens setup directly on its email page.
        assertTrue(setup.getBooleanExtra("goToEmailPage", false));
        controller.pause().resume();
        // After the resume that follows the return from setup, the email card is hidden.
        assertEquals(View.GONE, email.getVisibility());

        a.findViewById(R.id.home_card_location).performClick();
        idle();
        // The location card opens the picture settings screen.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PictureSettingsFragment);
    }

    @Test
    public void webMessageDownloadFailsWithoutACard() throws Exception {
        MainActivity a = launch();
        // The host does not exist: wait for the error path to record the failure.
        boolean failed = false;
        // Polls in real time, up to 300 checks 100 ms apart, because the download does not run on
        // the main looper; the sleep in the update clause runs after each check.
        for (int i = 0; i < 300 && !failed; i++, Thread.sleep(100))
            failed = ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.contains("cc_home_message.txt"));
        idle();
        assertTrue(failed);
        // After the failed download no message card appears, and the activity keeps running.
        assertEquals(View.GONE, a.findViewById(R.id.home_card_website_message).getVisibility());
        assertFalse(a.isFinishing());
    }
}
