/*
 * Runs deferred email work under JobScheduler. onStartJob reschedules the job when the device is
 * offline; otherwise it starts a thread that reads the email_type extra and dispatches to one of
 * four senders. Types 2, 3 and 4 send through EmailUtils when it is configured, and type 1 hands a
 * picture alert to EmailService. Each sender ends the job with jobFinished without rescheduling.
 */
package com.melterex.crookcatches.utilities;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.alert.AlertInfo;
import com.melterex.crookcatches.alert.EmailService;

import app.feature.Utils;

public class EmailLaterJobService extends JobService {
    private static final String TAG = EmailLaterJobService.class.getSimpleName();
    /**
     * Set to true just before the worker thread starts, and cleared by each sender before it
     * finishes the job.
     */
    boolean jobRunning = false;

    private void runEmailJob(JobParameters params) {
        dispatchByEmailType(params);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // When offline, nothing is attempted. jobFinished with reschedule set to true asks
        // JobScheduler to run the job again later; it only counts for a job that was kept open.
        if (!Utils.isNetworkConnected(this)) {
            Log.i(TAG, "Device not online - reschedule email job");
            jobFinished(params, true);
            return true;
        }
        this.jobRunning = true;
        // Sending runs off the main thread, where onStartJob is called; returning true keeps the
        // job open until a sender calls jobFinished.
        new Thread(() -> runEmailJob(params)).start();
        return this.jobRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    private void sendTestEmail(JobParameters params) {
        EmailUtils emailUtils = new EmailUtils(this, (MyApplication) getApplicationContext());
        if (emailUtils.isConfigured()) {
            // Type 4 is sent with no extras, and the result is only logged.
            String msgStatus = emailUtils.sendEmail(4, null, null) ? "Test email was sent" : "Test email failed to send";
            Log.i(TAG, msgStatus);
        }
        this.jobRunning = false;
        jobFinished(params, false);
    }

    private void sendSimChangeEmail(JobParameters params) {
        EmailUtils emailUtils = new EmailUtils(this, (MyApplication) getApplicationContext());
        if (emailUtils.isConfigured()) {
            String msgStatus = emailUtils.sendEmail(2, null, null) ? "Sim change email was sent" : "Sim change email failed to send";
            Log.i(TAG, msgStatus);
        }
        this.jobRunning = false;
        jobFinished(params, false);
    }

    private void sendRecordingEmail(JobParameters params) {
        EmailUtils emailUtils = new EmailUtils(this, (MyApplication) getApplicationContext());
        if (emailUtils.isConfigured()) {
            // Unlike the other EmailUtils sends, the recording email receives the job's extras.
            String msgStatus = emailUtils.sendEmail(3, params.getExtras(), null) ? "Recording email was sent" : "Recording email failed to send";
            Log.i(TAG, msgStatus);
        }
        this.jobRunning = false;
        jobFinished(params, false);
    }

    private void sendPictureAlertEmail(JobParameters params) {
        // Rebuilds the alert from the persisted "pictureOrder" bundle and passes it to
        // EmailService as an intent extra; the log line reads the first file, so the file list
        // must be non-empty.
        AlertInfo alertInfo = new AlertInfo(params.getExtras().getPersistableBundle("pictureOrder"));
        Log.i("TAG", "Back ONLINE: Sending alert email with image: " + alertInfo.getFiles().get(0));
        Intent emailIntent = new Intent(getApplicationContext(), EmailService.class);
        emailIntent.putExtra("pictureOrder", alertInfo);
        Utils.startServiceCompat(getApplicationContext(), emailIntent);
        this.jobRunning = false;
        jobFinished(params, false);
    }

    private void dispatchByEmailType(JobParameters params) {
        // getInt returns 0 when the extra is absent, and 0 matches none of the four types.
        int emailType = params.getExtras().getInt("email_type");
        if (emailType != 1) {
            if (emailType == 2) {
                sendSimChangeEmail(params);
            } else if (emailType == 3) {
                sendRecordingEmail(params);
            } else if (emailType == 4) {
                sendTestEmail(params);
            }
        } else {
            sendPictureAlertEmail(params);
        }
    }
}
