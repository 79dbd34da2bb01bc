/*
 * Checks that the alert emails reach Gmail through the GmailLoopback rule, which captures sent
 * messages and lets the test read their recipients, sender, subject, text, attachment names and
 * the authorization header. One test starts EmailService with an AlertInfo carrying two picture
 * files and a location. The other lets RecordingService finish a one-second recording and checks
 * that the recording file is attached.
 */
package com.melterex.crookcatches.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Looper;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.GmailLoopback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

/** The alert emails: EmailService sends type 1 with the pictures of the AlertInfo, RecordingService type 3 with the recording. */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A JUnit rule, so the loopback is set up before each test and taken down after it.
     */
    @Rule
    public final GmailLoopback gmail = new GmailLoopback();

    /**
     * Writes a small file under the app's files directory in a CrookCatcher folder and returns its
     * path for adding to an AlertInfo.
     */
    private String picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), "CrookCatcher/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        return file.getPath();
    }

    @Test
    public void alertEmailCarriesThePicturesAndTheLocation() throws Exception {
        AlertInfo info = new AlertInfo(1, 1, 10)
                .addFile(picture("IMG_1111111.jpg")).addFile(picture("IMG_2222222.jpg"));
        Location location = new Location("gps");
        location.setLatitude(48.5);
        location.setLongitude(9.25);
        info.setLocation(location);

        Robolectric.buildService(EmailService.class,
                new Intent(app, EmailService.class).putExtra("pictureOrder", info)).create().startCommand(0, 1);

        // Waits for the next captured message; the null check catches a send that never arrived.
        MimeMessage mail = gmail.next(10000);
        assertNotNull("nothing reached Gmail", mail);
        assertEquals("a@example.com, b@example.org", GmailLoopback.recipients(mail));
        assertEquals("owner@gmail.com", mail.getFrom()[0].toString());
        assertEquals(app.getString(R.string.default_email_subject), mail.getSubject());
        assertEquals(Arrays.asList("IMG_1111111.jpg", "IMG_2222222.jpg"), GmailLoopback.attachmentNames(mail));
        // The coordinates appear with six decimals, so 48.5 and 9.25 become "48.500000,9.250000"
        // in the body.
        assertTrue(GmailLoopback.text(mail).contains("48.500000,9.250000"));
        // The request must carry a Bearer token in its authorization header.
        assertTrue(gmail.authorization.startsWith("Bearer "));
    }

    @Test
    public void recordingIsEmailedWhenItEnds() throws Exception {
        // Sending must be on, and a duration of "1" makes the recording end after one second of
        // idling.
        app.getSharedPreferences(GmailLoopback.PREFS, 0).edit()
                .putBoolean("key_send_email", true).putString("key_record_sound_duration", "1").commit();
        RecordingService service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1).get();
        File recording = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "recorder")).getOutputPath());
        // The recorder shadow writes no data, so bytes are written to its output path to give the
        // email a file to attach.
        Files.write(recording.toPath(), new byte[]{1, 2, 3});

        // One idled second reaches the set duration; the recording stops, and the email follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MimeMessage mail = gmail.next(10000);
        assertNotNull("nothing reached Gmail", mail);
        assertEquals(Arrays.asList(recording.getName()), GmailLoopback.attachmentNames(mail));
    }
}
