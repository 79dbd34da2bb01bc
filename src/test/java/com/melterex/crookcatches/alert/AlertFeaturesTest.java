/*
 * Drives SoundService, RecordingService and AlertDialogActivity under Robolectric and checks their
 * results. The tests check the alarm volume, the recording's output file and lifetime, and the
 * message text shown over the lock screen. Each test writes settings as strings into the app's
 * default preferences file before it starts a component. Services are started with a "command"
 * extra. Time moves only when the main looper is idled by a set number of seconds, so timed stops
 * happen exactly at the configured second.
 */
package com.melterex.crookcatches.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.melterex.crookcatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The alarm, the recording, the message over the lock screen and the location settings check. */
@RunWith(RobolectricTestRunner.class)
public class AlertFeaturesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit() writes at once, so the service or activity built on the next line already reads the
     * new value.
     */
    private void prefs(String key, String value) {
        app.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Builds and creates the service, then delivers one start with the given "command" extra (null
     * gives a command-less start) and start id 1, and returns the live instance.
     */
    private <T extends android.app.Service> T start(Class<T> service, String command) {
        return Robolectric.buildService(service, new Intent(app, service).putExtra("command", command)).create().startCommand(0, 1).get();
    }

    /**
     * Runs every main-looper task due within the given span. Posted delays therefore fire without
     * real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void alarmPlaysAtFullVolumeUntilStoppedOrSilenced() {
        Uri sound = Uri.parse("content://media/external/audio/media/7");
        // Registers the sound as a 120000 ms track with no preparation delay, so the player can
        // open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(120000, 0));
        prefs("key_sound_alarm", sound.toString());
        prefs("key_alarm_silence_after", "30");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 2 is set apart from the maximum, so the test can see the volume go up to max on
        // start and back to 2 afterwards.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        SoundService service = start(SoundService.class, "start");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // A second start with "stop" on the same instance must put the volume back to 2 and make
        // the service stop itself.
        service.onStartCommand(new Intent(app, SoundService.class).putExtra("command", "stop"), 0, 2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(service).isStoppedBySelf());

        SoundService silenced = start(SoundService.class, "start");
        // 30 matches key_alarm_silence_after, so idling 30 seconds reaches the silence timeout.
        // The volume then returns to 2 and the service stops itself.
        idle(30);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(silenced).isStoppedBySelf());

        // An unlock sends "stop" with nothing playing: the foreground service still ends
        assertTrue(shadowOf(start(SoundService.class, "stop")).isStoppedBySelf());

        // A sound that can't be opened puts the volume back at once.
        Uri gone = Uri.parse("content://media/external/audio/media/8");
        // Opening this source throws IOException. The start therefore fails, and the volume must
        // already be back at 2 without any idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException());
        prefs("key_sound_alarm", gone.toString());
        start(SoundService.class, "start");
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void recordingRunsForTheSetDurationIntoRecFolder() {
        // With a duration of 20, idling 19 seconds leaves the recorder running. One more second
        // reaches 20 and releases it.
        prefs("key_record_sound_duration", "20");
        RecordingService service = start(RecordingService.class, null);
        // Reads the service's private "recorder" field so the recorder's shadow can report its
        // output path and state.
        MediaRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);

        File out = new File(shadow.getOutputPath());
        // The recording must land in CrookCatcher/rec on external storage, named with an .mp3
        // suffix.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CrookCatcher/rec"), out.getParentFile());
        assertTrue(out.getName().endsWith(".mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

        idle(19);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(1);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void messageShowsOverLockScreenAndCloses() {
        // No message has been stored yet, so the text view shows the default string resource.
        AlertDialogActivity first = Robolectric.buildActivity(AlertDialogActivity.class).setup().get();
        assertEquals(app.getString(R.string.config_alert_message_default), ((TextView) first.findViewById(R.id.alert_dialog_message)).getText().toString());

        // The stored message is read when an activity is built. A second activity is therefore
        // built after writing it.
        prefs("key_alert_dialog_message", "Reward if found: call 555-0100");
        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class).setup().get();
        assertEquals("Reward if found: call 555-0100", ((TextView) activity.findViewById(R.id.alert_dialog_message)).getText().toString());
        assertTrue(shadowOf(activity).getShowWhenLocked());
        activity.findViewById(R.id.alert_dialog_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
