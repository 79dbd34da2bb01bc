package com.melterex.crookcatches.alert;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import app.feature.Utils;

/**
 * SoundService plays the selected alarm sound in a loop at full alarm volume.
 */

public class SoundService extends Service {

    private boolean playing = false;
    private int savedVolume;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Separate from stopAlarm so each alarm path ends the service through one method.
     */
    private void shutDown() {
        stopSelf();
    }

    public void startAlarm() {

        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        String soundUri = prefs.getString("key_sound_alarm", null);

        if (soundUri == null) {
            Log.i("Alert", "No alarm sound selected");
            return;
        }

        // A second start while playing returns here, so savedVolume is not overwritten with the
        // raised level and stopAlarm can still restore the user's level.
        if (playing) return;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;

        // Saved before raising the volume so that stopAlarm can put it back.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Flags 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        // The stream type must be set before prepare() to take effect.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);


        // Set the source depending on the format
        if (soundUri.startsWith("content://")) {
            try {
                mediaPlayer.setDataSource(this, Uri.parse(soundUri));
            } catch (IOException e) {
                e.printStackTrace();
                abortAlarm();
                return;
            }

        } else {
            AssetFileDescriptor afd = null;
            try {
                afd = getAssets().openFd("sounds/" + soundUri);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (afd != null) afd.close();
                } catch (IOException ignored) {
                }
                abortAlarm();
                return;
            }
        }

        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Set only after start() succeeds, so stopAlarm never releases a player that did not
            // start.
            playing = true;
        } catch (IOException e) {
            e.printStackTrace();
            abortAlarm();
            return;

        }

        // Stored as a string of seconds: "60" gives a 60 000 ms delay. A non-numeric value throws
        // NumberFormatException.
        int maxTimeoutSeconds = Integer.parseInt(prefs.getString("key_alarm_silence_after", "60"));
        Handler handler = new Handler();
        // This timer is never cancelled. If the alarm was already stopped, stopAlarm only calls
        // stopSelf.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlarm();
            }
        }, maxTimeoutSeconds * 1000);
    }

    /**
     * Releases a player that did not start and puts the user's alarm volume back.
     */
    private void abortAlarm() {
        mediaPlayer.release();
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
    }

    public void stopAlarm() {
        // Can be called repeatedly. Only the first call releases the player and restores the
        // volume.
        if (playing) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            playing = false;
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);

        }

        // Runs even when nothing was playing, so a "stop" path always ends the service.
        shutDown();
    }

    @Override
    public void onCreate() {
        Utils.startServiceForeground(this);
    }

    @Override
    public void onDestroy() {
        // Releases the player and restores the volume if the service is destroyed mid-alarm.
        stopAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getExtras().getString("command");

        // Unknown commands are ignored, as is a missing one.
        if (command == null) return START_NOT_STICKY;

        if (command.equals("start")) {
            if (!playing) startAlarm();
        } else if (command.equals("stop")) {
            stopAlarm();
        }
        // After being killed, the service is not recreated and no null intent is redelivered.
        return START_NOT_STICKY;
    }

}
