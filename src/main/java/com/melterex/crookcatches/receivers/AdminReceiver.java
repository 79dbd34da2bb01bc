/*
 * Reacts to device admin password events: each failed unlock raises a static counter, and once it
 * reaches the limit from preferences, every further failure starts whichever alert actions are
 * enabled (dialog, AlertService, alarm sound, recording). A successful unlock stops the alarm
 * sound and reports a break-in through AlertService if the limit had been reached. It then clears
 * the counter and may post the alert notification again while MyApplication's new-picture count is
 * above 0. The counter is static so it carries over between broadcasts in the same process, and
 * onPasswordSucceeded must read it before resetting it.
 */
package com.melterex.crookcatches.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.AlertDialogActivity;
import com.melterex.crookcatches.alert.AlertService;
import com.melterex.crookcatches.alert.RecordingService;
import com.melterex.crookcatches.alert.SoundService;

import java.util.List;

import app.feature.AlarmSounds;
import app.feature.NotificationsUtils;
import app.feature.PermissionUtils;
import app.feature.Utils;

public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * -1 means no failure since the last successful unlock; onPasswordFailed turns it into 1 on
     * the first failure.
     */
    private static int failedAttempts = -1;
    private static int cachedFailLimit = -1;

    /**
     * Returns cachedFailLimit when it holds anything but -1; otherwise parses "key_failsnum",
     * stored as a string with default "3". A stored value that is not a whole number makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int getFailLimit(Context context) {

        if (cachedFailLimit != -1) {
            return cachedFailLimit;
        }

        SharedPreferences preferences = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        String failLimit = preferences.getString("key_failsnum", "3");
        return Integer.parseInt(failLimit);
    }

    /**
     * Before Marshmallow there are no runtime permissions to check, so this returns true. From
     * Marshmallow on it needs both camera and storage permissions, and when either is missing it
     * posts a notification as a side effect.
     */
    private boolean hasRequiredPermissions(Context context) {
        if (Utils.isMarshmallowOrLater()) { // Check some essential permission depending on the device API
            if (!PermissionUtils.hasCameraPermission(context) || !PermissionUtils.hasStoragePermission(context)) {
                // If any of those permissions are missing, post a notification instead
                NotificationsUtils.postMissingPermissionsNotification(context);
                return false;
            }
        }

        return true;
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user as the warning before device admin is turned off.
        return context.getString(R.string.admin_receiver_status_disable_warning);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {

        // With a limit of 3 the counter goes -1, 1, 2, 3; the third failure meets the limit, and a
        // fourth (4 >= 3) starts the alerts again.
        failedAttempts = failedAttempts == -1 ? 1 : failedAttempts + 1;

        Log.v("AlertProcess", "Unlock attempt " + failedAttempts);

        if (failedAttempts >= getFailLimit(context)) {
            Log.v("AlertProcess", "Fail limit reached");

            SharedPreferences preferences =
                    context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

            if (preferences.getBoolean("key_show_alert_dialog", false)) {
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                context.startActivity(new Intent(context, AlertDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            // Each action below is checked on its own, so a missing permission skips only
            // AlertService, not the sound or the recording.
            if (hasRequiredPermissions(context)) {
                Utils.startServiceOfClass(context, AlertService.class);
            }

            if (AlarmSounds.isAlarmSoundEnabled(context)) {
                Intent soundServiceIntent = new Intent(context, SoundService.class);
                soundServiceIntent.putExtra("command", "start");
                Utils.startServiceCompat(context, soundServiceIntent);
            }

            if (preferences.getBoolean("key_record_sound", false)) {
                Utils.startServiceOfClass(context, RecordingService.class);
            }

        }
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        Log.i("AdminReceiver", "onPasswordSucceeded: success! ");

        SharedPreferences preferences =
                context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        // The stop command is sent whenever alarm sound is enabled, whether or not this unlock
        // followed a triggered alarm.
        if (AlarmSounds.isAlarmSoundEnabled(context)) {
            Intent soundServiceIntent = new Intent(context, SoundService.class);
            soundServiceIntent.putExtra("command", "stop");
            Utils.startServiceCompat(context, soundServiceIntent);
        }

        // This check must come before failedAttempts is reset below, or the break-in would never
        // be seen.
        if (failedAttempts >= getFailLimit(context)) {
            /*
              The fail limit was reached before this unlock, so report the break-in
             */

            if (preferences.getBoolean("key_detect_break_in", false)) {

                if (hasRequiredPermissions(context)) {
                    // The same service as the failed-attempt alert, told apart by the "alertType"
                    // extra.
                    Intent alertServiceIntent = new Intent(context, AlertService.class).putExtra("alertType", 11);
                    Utils.startServiceCompat(context, alertServiceIntent);
                }
            }

        }

        // Both go back to -1 so the next failure counts from 1 and the limit is read from
        // preferences again.
        failedAttempts = -1;
        cachedFailLimit = -1;

        // NotificationDismissReceiver sets this count to 0. While it is above 0, the alert
        // notification is posted again after an unlock.
        if (MyApplication.getNewPictureCount() > 0) {
            boolean hideOnKeyguard = preferences.getBoolean("key_hide_notifications_on_lock_screen", false);
            if (hideOnKeyguard) {
                boolean notificationsEnabled = preferences.getBoolean("key_show_alert_notification", true);
                if (notificationsEnabled) {
                    // Post the alert notification again for the first stored image
                    List<String> latestAlertFiles = new Utils().getJpgFiles("CrookCatcher");
                    // getJpgFiles can return an empty list, so the first entry is read only after
                    // this size check.
                    if (latestAlertFiles.size() != 0) {
                        String latestImagePath = latestAlertFiles.get(0);
                        if (latestImagePath != null) {
                            new NotificationsUtils().postAlertNotification(context, latestImagePath);
                        }
                    }
                }
            }
        }
    }

}
