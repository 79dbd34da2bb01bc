package com.melterex.crookcatches;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class MyApplication extends Application {

    /** The count of alert pictures the owner has not looked at yet. */
    private static int newPictureCount = 0;

    public static int getNewPictureCount() {
        return newPictureCount;
    }

    public static void setNewPictureCount(int count) {
        newPictureCount = count;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every notification of the app is posted on channel "10001".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("10001", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
