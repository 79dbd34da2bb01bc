package com.melterex.crookcatches.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melterex.crookcatches.MyApplication;

public class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the count to 0 stops AdminReceiver from reposting the alert notification on
        // unlock.
        MyApplication.setNewPictureCount(0);
    }

}
