/*
 * Records one microphone clip per service lifetime and, when email is on, sends it. startRecording
 * reads the duration, starts MediaRecorder into a timestamped file, and posts a main-thread
 * callback. After the duration, that callback releases the recorder, hands the file to
 * sendRecording and stops the service. onDestroy removes the callback and releases the recorder,
 * so a service stopped early sends nothing.
 */
package com.melterex.crookcatches.alert;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.utilities.EmailUtils;

import app.feature.Utils;

/**
 * Records "key_record_sound_duration" seconds from the microphone into
 * "CrookCatcher/rec/<date_time>.mp3", then stops.
 */
public class RecordingService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.startServiceForeground(this);
        // A start while recording leaves the running recording alone
        if (recorder == null) startRecording();
        return START_NOT_STICKY;
    }

    private void startRecording() {
        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        // The duration is stored as a string; the default "15" gives a 15000 ms delay below. A
        // non-numeric value throws here, before any recorder exists.
        int seconds = Integer.parseInt(prefs.getString("key_record_sound_duration", "15"));

        File dir = new File(Environment.getExternalStorageDirectory(), "CrookCatcher/rec");
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3");

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, file, prepare, start.
        // Any failure releases the half-set recorder and ends the service, so the microphone is
        // not left held.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("RecordingService", "Recording failed to start", e);
            releaseRecorder();
            stopSelf();
            return;
        }

        // seconds * 1000L is computed as a long, so large durations don't overflow int.
        handler.postDelayed(() -> {
            releaseRecorder();
            sendRecording(prefs, file);
            stopSelf();
        }, seconds * 1000L);
    }

    /** With key_send_email, the recording goes out as a type 3 email, or waits for the network when retry is on. */
    private void sendRecording(SharedPreferences prefs, File file) {
        if (!prefs.getBoolean("key_send_email", false)) return;
        PersistableBundle extras = new PersistableBundle();
        extras.putString("recordingFile", file.getAbsolutePath());
        // With a network the send runs on a new thread, since it blocks. Without one, a type 3
        // retry job with job number 0 is queued, with recordingFile at the top level of the job
        // extras.
        if (Utils.isNetworkConnected(this)) {
            EmailUtils emailUtils = new EmailUtils(this, (MyApplication) getApplicationContext());
            new Thread(() -> emailUtils.sendEmail(3, extras, null)).start();
        } else if (EmailUtils.isRetryEmailEnabled(this)) {
            EmailUtils.scheduleRetry(this, 3, null, extras, 0);
        }
    }

    private void releaseRecorder() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Not started, or nothing recorded yet
        }
        // release and nulling run even when stop threw, so the microphone is freed and a later
        // start can build a new recorder.
        recorder.release();
        recorder = null;
    }

    @Override
    public void onDestroy() {
        // Dropping the pending callback keeps it from sending or calling stopSelf after the
        // service is destroyed.
        handler.removeCallbacksAndMessages(null);
        releaseRecorder();
    }
}
