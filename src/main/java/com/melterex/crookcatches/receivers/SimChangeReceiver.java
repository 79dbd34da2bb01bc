/*
 * Detects a SIM change when the system reports a SIM state change. On a background thread it
 * checks the "key_detect_sim_card_change" preference, reads the SIM identifier and compares it
 * with the one saved in "key_subscriber_id". On a difference it saves the new value and sends a
 * sim change email from another thread. Without a network connection the email is handed to
 * EmailUtils' retry scheduling when retries are enabled.
 */
package com.melterex.crookcatches.receivers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.utilities.EmailUtils;

import app.feature.Utils;

import androidx.core.content.ContextCompat;

public class SimChangeReceiver extends BroadcastReceiver {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void checkSimCard(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        if (Utils.isMarshmallowOrLater()) {
            // Turning the preference off makes checkSimIfEnabled skip later broadcasts until the
            // user turns it on again.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have the read phone state permission to check for sim card changes
                sharedPreferences.edit().putBoolean("key_detect_sim_card_change", false).apply();
                return;
            }
        }


        String subscriberIdentifier;
        // Android 10 and later use the ICC id, older versions the subscriber id.
        if (Utils.isAndroid10OrLater()) {
            subscriberIdentifier = Utils.getIccId(context);
        } else {
            subscriberIdentifier = Utils.getSubscriberId(context);
        }

        if (subscriberIdentifier == null) {
            Log.i("SimChangeReceiver", "Can't get SIM id");
        } else {
            // When no id has been saved yet, getString returns null and equals gives false, so the
            // first id seen counts as new and triggers an email.
            boolean newSim = !subscriberIdentifier.equals(sharedPreferences.getString("key_subscriber_id", null));
            Log.i("SimChangeReceiver", "sim card is new: " + newSim);

            if (newSim) {
                // The id is saved before the email is sent, so a failed send is not repeated by a
                // later broadcast for the same SIM.
                sharedPreferences.edit().putString("key_subscriber_id", subscriberIdentifier).apply();

                // Send sim change email
                new Thread(() -> sendSimChangeEmail(context)).start();
            }
        }
    }

    private static void sendSimChangeEmail(Context context) {

        if (!Utils.isNetworkConnected(context)) {
            if (EmailUtils.isRetryEmailEnabled(context)) {
                // 2 is the same email type that sendEmail receives below, so the retry sends the
                // same kind of message.
                EmailUtils.scheduleRetry(context, 2, null, null, 0);
            }
            return;
        }

        EmailUtils emailUtils = new EmailUtils(context, (MyApplication) context.getApplicationContext());

        // When EmailUtils is not configured nothing is sent and nothing is logged.
        if (emailUtils.isConfigured()) {
            boolean ok = emailUtils.sendEmail(2, null, null);

            Log.i("SimChangeReceiver", ok ? "Sim change email was sent" : "Sim change email failed to send");
        }

    }

    private void checkSimIfEnabled(Context context) {
        // Check the user preference of sim card change detection, and check sim card accordingly
        SharedPreferences preferences =
                context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        if (preferences.getBoolean("key_detect_sim_card_change", false)) {
            checkSimCard(context);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("SimChangeReceiver", "sim state changed");

        // onReceive runs on the main thread, so the preference read, identifier lookup and
        // comparison run on a new thread instead.
        new Thread(() -> checkSimIfEnabled(context)).start();
    }
}
