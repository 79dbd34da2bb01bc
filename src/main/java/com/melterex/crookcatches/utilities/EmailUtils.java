/*
 * Builds and sends the app's emails through the Gmail API. sendEmail reads the sender account,
 * recipients and subject from the app's preferences, and createEmail builds a MIME message for the
 * type. The message is encoded into a Gmail Message and sent with an OAuth2 credential limited to
 * the send scope. Static helpers check the account and retry setting and queue a send for when a
 * network appears. sendEmail blocks on the network and reports failure as false instead of
 * throwing, and the shown callers run it on a worker thread.
 */
package com.melterex.crookcatches.utilities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.alert.AlertInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import app.feature.NotificationsUtils;
import app.setup.PreferenceDefaults;

/**
 * Sends the app's emails through the Gmail API as the signed-in sender account. Types: 1 picture
 * alert, 2 SIM change, 3 recording, 4 test.
 */
public class EmailUtils {

    private static final String TAG = "EmailUtils";
    private static final String PREFS_NAME = "com.melterex.crookcatches_preferences";

    /**
     * Extras key of the recording file path for type 3.
     */
    private static final String EXTRA_RECORDING_FILE = "recordingFile";

    private final Context context;
    private final MyApplication application;
    private final SharedPreferences prefs;

    public EmailUtils(Context context, MyApplication application) {
        this.context = context;
        this.application = application;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * getSelectedAccount stays null when no Google account on the device has the given name;
     * canSendEmail relies on that.
     */
    private static GoogleAccountCredential getCredential(Context context, String account) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context.getApplicationContext(), Collections.singletonList(GmailScopes.GMAIL_SEND))
                .setBackOff(new ExponentialBackOff());
        return credential.setSelectedAccountName(account);
    }

    /**
     * Sending works only when a sender account is stored and it is one of the device's Google
     * accounts.
     */
    public static boolean canSendEmail(Context context) {
        String account = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("key_email_sender_account", PreferenceDefaults.DEFAULT_EMAIL_ACCOUNT);
        if (account == null || account.isEmpty()) return false;
        return getCredential(context, account).getSelectedAccount() != null;
    }

    public static boolean isRetryEmailEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("key_enable_retry_email", false);
    }

    /**
     * Schedules EmailLaterJobService to send the email once a network is there. The job's extras
     * hold "email_type" and the given bundle under extraKey (e.g. "pictureOrder"), or its entries
     * themselves when extraKey is null (e.g. "recordingFile" for type 3). The job id is made of
     * the type and jobNumber, so a later retry of the same type and number replaces the waiting one.
     */
    public static void scheduleRetry(Context context, int emailType, String extraKey, PersistableBundle extra, int jobNumber) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("email_type", emailType);
        // With extraKey "pictureOrder", the bundle sits nested under that key. With a null key, as
        // in RecordingService's call, its recordingFile entry sits beside email_type.
        if (extra != null) {
            if (extraKey != null) extras.putPersistableBundle(extraKey, extra);
            else extras.putAll(extra);
        }

        // The id is emailType * 1000 + jobNumber: type 1 with number 2 gives 1002, and
        // RecordingService's type 3 with number 0 gives 3000. Types stay apart while jobNumber is
        // below 1000.
        JobInfo job = new JobInfo.Builder(emailType * 1000 + jobNumber,
                new ComponentName(context, EmailLaterJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The result is only logged; the caller isn't told whether the job was accepted.
        int result = scheduler.schedule(job);
        Log.i(TAG, "Email type " + emailType + " scheduled for later: " + (result == JobScheduler.RESULT_SUCCESS));
    }

    public boolean isConfigured() {
        String sender = prefs.getString("key_email_sender_account", PreferenceDefaults.DEFAULT_EMAIL_ACCOUNT);
        String recipients = prefs.getString("key_email_sender_recipient", PreferenceDefaults.DEFAULT_EMAIL_RECIPIENT);
        // Only checks that both settings are non-empty and doesn't look the account up on the
        // device as canSendEmail does. The recipients may be a comma-separated list, which
        // InternetAddress.parse splits later.
        return sender != null && !sender.isEmpty() && recipients != null && !recipients.isEmpty();
    }

    public boolean sendEmail(int type, PersistableBundle extras, AlertInfo alertInfo) {
        String sender = prefs.getString("key_email_sender_account", PreferenceDefaults.DEFAULT_EMAIL_ACCOUNT);
        try {
            // A failure while building, such as a malformed address, also lands in the generic
            // catch and returns false.
            MimeMessage email = createEmail(type, extras, alertInfo, sender);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // encodeRaw stores the raw message bytes base64url-encoded. "me" in the send call
            // stands for the credential's own account.
            email.writeTo(buffer);
            com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
            message.encodeRaw(buffer.toByteArray());

            Gmail service = new Gmail.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                    getCredential(context, sender))
                    .setRootUrl(prefs.getString("key_gmail_root_url", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName(context.getPackageName())
                    .build();
            // execute blocks until Gmail answers.
            service.users().messages().send("me", message).execute();
            AnalyticsUtils.logEvent(application, "Email", "Email sent type " + type);
            return true;
        } catch (UserRecoverableAuthIOException e) {
            // Access to the account was withdrawn: the user is sent to the email settings.
            Log.w(TAG, "Email type " + type + " needs authorization again");
            // After posting the notification the method returns false; no retry is scheduled here.
            new NotificationsUtils().postEmailSettingsNotification(context);
            return false;
        } catch (Exception e) {
            Log.w(TAG, "Email type " + type + " failed: " + e);
            ExceptionLogger.logException(TAG, e);
            return false;
        }
    }

    private MimeMessage createEmail(int type, PersistableBundle extras, AlertInfo alertInfo, String sender) throws Exception {
        String date = DateFormat.getDateTimeInstance().format(new Date());
        List<String> files = new ArrayList<>();
        String text;
        switch (type) {
            case 1:
                // Alert type 11 picks the break-in text; every other alert type gets the generic
                // alert text. With a fix, Locale.US keeps a dot as the decimal point, so %f gives
                // e.g. "48.858370,2.294481" for the Maps query. The accuracy is rounded to whole
                // metres.
                text = context.getString(alertInfo.getAlertType() == 11 ? R.string.email_body_break_in : R.string.email_body_alert, date);
                Location location = alertInfo.getLocation();
                if (location != null) {
                    String coordinates = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
                    text += "\n\n" + context.getString(R.string.email_body_location, coordinates,
                            Math.round(location.getAccuracy()), "https://www.google.com/maps/search/?api=1&query=" + coordinates);
                }
                files.addAll(alertInfo.getFiles());
                break;
            case 2:
                text = context.getString(R.string.email_body_sim_change, date);
                break;
            case 3:
                text = context.getString(R.string.email_body_recording, date);
                // Type 3 needs extras holding recordingFile, and type 1 needs a non-null
                // alertInfo; only these two types attach files.
                files.add(extras.getString(EXTRA_RECORDING_FILE));
                break;
            // Any other type, 4 included, sends the test text without a date.
            default:
                text = context.getString(R.string.email_body_test);
                break;
        }

        // The session only builds the message; sending goes through Gmail rather than SMTP, so no
        // mail properties are set.
        MimeMessage email = new MimeMessage(Session.getDefaultInstance(new Properties(), null));
        email.setFrom(new InternetAddress(sender));
        email.addRecipients(Message.RecipientType.TO, InternetAddress.parse(
                prefs.getString("key_email_sender_recipient", PreferenceDefaults.DEFAULT_EMAIL_RECIPIENT)));
        email.setSubject(prefs.getString("key_email_subject", context.getString(R.string.default_email_subject)), "UTF-8");

        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        content.addBodyPart(body);
        // Each attachment reads its file when sendEmail writes the message out, so a file gone by
        // then makes that send return false.
        for (String file : files) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(new File(file));
            content.addBodyPart(attachment);
        }
        email.setContent(content);
        return email;
    }
}
