/*
 * Tests call AdminReceiver.onReceive directly with password failed and succeeded intents and read
 * started services, started activities and posted notifications from the Robolectric shadows. The
 * receiver keeps a failure count for as long as the process lives, so setUp fires a success to
 * zero it, then clears queued services, resets the new picture count and grants camera and
 * storage. Service checks rely on order: getNextStartedService hands out started services one by
 * one, oldest first.
 */
package com.melterex.crookcatches.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.alert.AlertDialogActivity;
import com.melterex.crookcatches.alert.AlertService;
import com.melterex.crookcatches.alert.RecordingService;
import com.melterex.crookcatches.alert.SoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/** The device admin callbacks as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    /**
     * One application is shared by the receiver calls, the preference writes and the shadows
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void fire(String action) {
        // setClass makes the intent name the receiver, as one delivered by the system would.
        new AdminReceiver().onReceive(app, new Intent(action).setClass(app, AdminReceiver.class));
    }

    private void prefs(String key, Object value) {
        SharedPreferences.Editor e = app.getSharedPreferences("com.melterex.crookcatches_preferences", 0).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
    }

    private String nextService() {
        Intent next = shadowApp.getNextStartedService();
        // Returns null once the queue is empty, which lets tests assert that nothing more was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void setUp() {
        // the failure count lives as long as the process: an unlock resets it
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        shadowApp.clearStartedServices();
        MyApplication.setNewPictureCount(0);
        shadowApp.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void failuresUpToTheLimitStartTheAlert() {
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        // Two failures stay below the default limit and start nothing.
        assertNull(nextService());
        // default limit "3"
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(AlertService.class.getName(), nextService());
        // With default settings the alert service is the only one started.
        assertNull(nextService());

        // The success resets the count before the limit is lowered to 2.
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        prefs("key_failsnum", "2");
        prefs("key_show_alert_dialog", true);
        prefs("key_alarm_sound_enabled", true);
        prefs("key_record_sound", true);
        shadowApp.clearStartedServices();
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        // With the limit at 2, one failure starts neither a service nor the dialog.
        assertNull(nextService());
        assertNull(shadowApp.getNextStartedActivity());
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);

        // The second failure starts the dialog activity and then, in this order, the alert, sound
        // and recording services.
        Intent dialog = shadowApp.getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(AlertService.class.getName(), nextService());
        Intent sound = shadowApp.getNextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        // The sound service is told "start" through the command extra.
        assertEquals("start", sound.getStringExtra("command"));
        assertEquals(RecordingService.class.getName(), nextService());

        // Without camera permission the pictures give way to the warning notification
        shadowApp.denyPermissions(Manifest.permission.CAMERA);
        fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        // The failure count is above the limit here, and the sound service is now the first one
        // started.
        assertEquals(SoundService.class.getName(), nextService());
        // One notification is posted in place of the pictures.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void unlockAfterTheLimitStopsTheAlarmAndReportsTheBreakIn() {
        prefs("key_alarm_sound_enabled", true);
        prefs("key_detect_break_in", true);
        // Three failures reach the default limit of "3".
        for (int i = 0; i < 3; i++) fire(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        shadowApp.clearStartedServices();

        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        // The first service started on unlock is the sound service with the "stop" command.
        assertEquals("stop", shadowApp.getNextStartedService().getStringExtra("command"));
        Intent breakIn = shadowApp.getNextStartedService();
        assertEquals(AlertService.class.getName(), breakIn.getComponent().getClassName());
        // The default 10 given to getIntExtra means a missing extra fails the check against 11.
        assertEquals(11, breakIn.getIntExtra("alertType", 10));

        // the count starts over: the next unlock only stops the alarm
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        assertEquals(SoundService.class.getName(), nextService());
        // No alert is started this time because the count was reset by the previous unlock.
        assertNull(nextService());
    }

    @Test
    public void unlockRepostsTheHiddenNotificationUntilDismissed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CrookCatcher");
        dir.mkdirs();
        File picture = new File(dir, "20240101_120000_F112345.jpg");
        new FileOutputStream(picture).close();

        // With a nonzero count but the hide setting off, unlock posts no notification 1001.
        MyApplication.setNewPictureCount(2);
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        assertNull(shadowOf(nm).getNotification(1001));

        prefs("key_hide_notifications_on_lock_screen", true);
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        // With the hide setting on, unlock reposts 1001, and its content intent carries the path
        // of the picture in the folder.
        assertEquals(picture.getAbsolutePath(), shadowOf(shadowOf(nm).getNotification(1001).contentIntent)
                .getSavedIntent().getStringExtra("openFilePath"));

        // Cancelling everything and firing the dismiss receiver is what a user swipe would
        // trigger; the receiver zeroes the count.
        nm.cancelAll();
        new NotificationDismissReceiver().onReceive(app, new Intent(app, NotificationDismissReceiver.class));
        assertEquals(0, MyApplication.getNewPictureCount());
        fire(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        // With the count at 0, unlock no longer reposts the notification.
        assertNull(shadowOf(nm).getNotification(1001));
    }
}
