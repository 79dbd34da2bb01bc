/*
 * Posts three kinds of notifications on channel "10001": a missing-permissions warning, an alert
 * carrying a subsampled captured picture, and an email settings error. Each kind uses one fixed
 * number as both PendingIntent request code and notification ID, so posting the same kind again
 * replaces the earlier one. The permissions and alert notifications open the main activity, or the
 * disguise launcher activity when disguise mode is on. The email notification opens DialogActivity
 * with its texts passed as extras.
 */
package app.feature;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melterex.crookcatches.DialogActivity;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.receivers.NotificationDismissReceiver;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

public class NotificationsUtils {

    public static void postMissingPermissionsNotification(Context context) {
        // Post a notification

        Intent notificationIntent = new Intent().setClassName(context, Utils.isDisguiseEnabled(context) ? "com.melterex.crookcatches.MainActivityDisguise" : MainActivity.class.getName());
        // FLAG_UPDATE_CURRENT refreshes extras on an existing PendingIntent with the same request
        // code. Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1005, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, "10001")
                .setSmallIcon(R.drawable.gp_launcher)
                .setContentTitle(context.getString(R.string.setup_permissions_error_dialog_title))
                .setContentText(context.getString(R.string.setup_permissions_error_dialog_message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1005, notification);

        Log.v("NotificationsUtils", "Posted missing permissions Notification");
    }

    public void postAlertNotification(Context context, String picturePath) {

        Intent notificationIntent = new Intent().setClassName(context, Utils.isDisguiseEnabled(context) ? "com.melterex.crookcatches.MainActivityDisguise" : MainActivity.class.getName());
        // Carries the picture path as the "openFilePath" extra. FLAG_UPDATE_CURRENT below makes
        // the newest alert's path replace an older one.
        notificationIntent.putExtra("openFilePath", picturePath);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent dismissIntent = new Intent(context, NotificationDismissReceiver.class);
        // Set as the delete intent below, so NotificationDismissReceiver runs when the alert is
        // cleared.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1001, dismissIntent, PendingIntent.FLAG_IMMUTABLE);

        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap;
        File file = new File(picturePath);
        // Taken from the file before loading and used later as the notification time.
        Date lastModifiedDate = new Date(file.lastModified());

        // Load the image and create the notification
        try {

            try {

                // A missing file leaves the stream null rather than ending the method here.
                if (file.exists()) {
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                }
            } catch (FileNotFoundException e) {
                // The image was not found

                // Print information about the missing image
                Log.e("NotificationsUtils", "NOTIFICATION ABORTED! FileNotFoundException when loading image for notification");
                e.printStackTrace();

                AnalyticsUtils.recordExceptionWithKey("NOTIFICATION ABORTED! FileNotFoundException when loading image for notification", e);
                // Without the picture no notification is posted.
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsamples the decode to cut the memory the notification image needs.
            options.inSampleSize = 3; //e.g. 2 or 3 | 1 == no sampling
            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            if (bufferedInputStream != null) bufferedInputStream.close();

        } catch (Exception e) {
            // Any failure while decoding or closing also ends the method without a notification.
            Log.v("AlertProcess", "NOTIFICATION ABORTED! Exception when decoding input stream");
            e.printStackTrace();

            AnalyticsUtils.recordExceptionWithKey("NOTIFICATION ABORTED! Exception when decoding input stream", e);
            return; // do not send notification
        }


        // A count of 1 selects the singular title and anything else the plural one; e.g. 3 gives
        // "3 " followed by the plural text.
        int newPictureCount = MyApplication.getNewPictureCount();

        String notificationTitle = context.getString(R.string.notification_text_new_cyverio);
        if (newPictureCount == 1)
            notificationTitle = context.getString(R.string.notification_text_new_crook);

        // setWhen uses the file's modification time so the shown time matches the capture.
        // bigLargeIcon(null) hides the large icon while the notification is expanded.
        Notification notification = new NotificationCompat.Builder(context, "10001")
                .setSmallIcon(R.drawable.gp_launcher)
                .setContentTitle(newPictureCount + " " + notificationTitle)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setWhen(lastModifiedDate.getTime()) // make sure time matches the time when the picture was taken
                .setContentIntent(contentIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1001, notification);

        Log.v("NotificationsUtils", "Posted Alert Notification");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void postEmailSettingsNotification(Context context) {


        Intent notificationIntent = new Intent(context, DialogActivity.class);
        notificationIntent.putExtra("title", context.getString(R.string.dialog_email_error_title));
        // The dialog message is the short notification text, a blank line, then the longer
        // explanation.
        notificationIntent.putExtra("message", context.getString(R.string.notification_email_aborted_message_settings) + "\n\n" + context.getString(R.string.dialog_email_error_message));
        notificationIntent.putExtra("buttonText", context.getString(R.string.dialog_email_error_buttontext));
        notificationIntent.putExtra("intent", 1);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1003, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, "10001")
                .setSmallIcon(R.drawable.gp_launcher)
                .setContentTitle(context.getString(R.string.dialog_email_error_title))
                .setContentText(context.getString(R.string.notification_email_aborted_message_settings))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1003, notification);

        Log.v("NotificationsUtils", "Posted email settings Notification");
    }


}
