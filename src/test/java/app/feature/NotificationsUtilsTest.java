/*
 * Posts three kinds of notification through NotificationsUtils against Robolectric's
 * NotificationManager and checks the screen each one opens. The helper opened() looks up a posted
 * notification by id, asserts it uses channel "10001", and unwraps its PendingIntent to the saved
 * Intent. The ids 1001, 1005 and 1003 are the ones the alert, missing-permissions and
 * email-settings posts use, as the assertions show.
 */
package app.feature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.melterex.crookcatches.DialogActivity;
import com.melterex.crookcatches.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Channel "10001" exists from the start; the notifications open the right screens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Intent opened(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("10001", n.getChannelId());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationsPostOnTheChannelAndOpenTheirScreens() throws Exception {
        // The channel exists before anything is posted, so it is created when the application
        // starts, not by the first post.
        assertNotNull(nm.getNotificationChannel("10001"));

        File jpg = new File(app.getCacheDir(), "alert.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // An 8 by 8 JPEG in the cache directory gives the alert notification a real image file
            // to refer to.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new NotificationsUtils().postAlertNotification(app, jpg.getPath());
        Intent alert = opened(1001);
        assertEquals(MainActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(jpg.getPath(), alert.getStringExtra("openFilePath"));

        // Disguised, the alias is the launcher entry that stays enabled.
        app.getSharedPreferences("com.melterex.crookcatches_preferences", 0).edit().putBoolean("key_disguise_app", true).commit();
        NotificationsUtils.postMissingPermissionsNotification(app);
        assertEquals("com.melterex.crookcatches.MainActivityDisguise", opened(1005).getComponent().getClassName());

        new NotificationsUtils().postEmailSettingsNotification(app);
        Intent dialog = opened(1003);
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Extra "intent" 1 is the value that DialogActivityTest shows opening the email page of
        // setup.
        assertEquals(1, dialog.getIntExtra("intent", 0));
    }
}
