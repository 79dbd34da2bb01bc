/*
 * Sends one picture alert email per start command. The AlertInfo from the intent goes to
 * EmailUtils on a new thread, because the Gmail send blocks on the network. The service then stops
 * itself with that start's id. This happens whether the send ran or was skipped because email
 * isn't configured. A start with no intent or no extra stops at once.
 */
package com.melterex.crookcatches.alert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.utilities.EmailUtils;

import app.feature.Utils;

/**
 * Sends the picture alert email for the AlertInfo in extra "pictureOrder" on a worker thread,
 * then stops itself.
 */
public class EmailService extends Service {

    private static final String TAG = "EmailService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.startServiceForeground(this);
        AlertInfo alertInfo = intent == null ? null : (AlertInfo) intent.getSerializableExtra("pictureOrder");
        if (alertInfo == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        new Thread(() -> {
            EmailUtils emailUtils = new EmailUtils(this, (MyApplication) getApplicationContext());
            if (emailUtils.isConfigured()) {
                boolean sent = emailUtils.sendEmail(1, null, alertInfo);
                Log.i(TAG, sent ? "Alert email was sent" : "Alert email failed to send");
            }
            // stopSelf(startId) only stops the service if no later start has come in since, so
            // overlapping alerts each get to finish their send.
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }
}
