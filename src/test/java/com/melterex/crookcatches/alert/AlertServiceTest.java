/*
 * Runs AlertService end to end against shadow cameras, location, network, notifications and the
 * job scheduler, and checks the pictures it writes and what it does with them. The JpegCamera
 * shadow hands every shot a real small JPEG and records each shot's rotation and its delay after
 * the preview started. setUp resets those records, registers a back camera and a front camera,
 * grants camera and storage permissions, zeroes the new-picture count and deletes leftover
 * pictures. Each test then sets preferences, starts the service (mostly through start) and idles
 * the main looper so the shutter delays elapse. The results are then read back from the picture
 * files, the service queue, notifications and started services.
 */
package com.melterex.crookcatches.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.app.admin.DeviceAdminReceiver;

import androidx.exifinterface.media.ExifInterface;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.receivers.AdminReceiver;
import com.melterex.crookcatches.utilities.EmailLaterJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.feature.Utils;

/** AlertService with the camera, location and network stand-ins of Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertServiceTest.JpegCamera.class)
public class AlertServiceTest {

    /** The device's camera hands over a real JPEG, as a phone does, and notes each shot's rotation and delay. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The same JPEG bytes are returned for every shot, so every saved picture is a valid image
         * that ExifInterface can write to.
         */
        static byte[] jpeg;
        /**
         * Static because Robolectric creates shadow instances itself. Entries look like
         * "180@1000", meaning rotation 180 and taken 1000 ms after that camera's preview started.
         */
        static final List<String> shots = new ArrayList<>();
        /**
         * uptimeMillis follows the paused main looper's clock in Robolectric, so the measured
         * delay equals exactly the time idled.
         */
        private long previewAt;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            shots.add(getParameters().getInt("rotation") + "@" + (SystemClock.uptimeMillis() - previewAt));
            // The raw and shutter callbacks are never called; only the JPEG callback receives
            // data, with a null camera argument.
            jpg.onPictureTaken(jpeg, null);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a 16x16 black RGB image, which is enough for a decodable JPEG.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        JpegCamera.jpeg = out.toByteArray();
        JpegCamera.shots.clear();
        ShadowCamera.clearCameraInfo();
        // Camera ids 0 and 1 are registered as back and front. Tests that need only a back camera
        // clear this list and add id 0 again.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.setNewPictureCount(0);
        // Deleting earlier pictures lets each test count only the files its own alerts wrote.
        for (String f : pictures()) new File(f).delete();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Front cameras report orientation 270 and back cameras 90, so a shot's rotation shows
        // which camera's orientation was used.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void prefs(String key, Object value) {
        // Booleans go in with putBoolean and everything else is cast to String. Another type would
        // fail with ClassCastException.
        SharedPreferences.Editor e = app.getSharedPreferences("com.melterex.crookcatches_preferences", 0).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
    }

    /** Starts the alert; the pictures are taken once the shutter delays have passed. */
    private AlertService start(int alertType) {
        Intent intent = new Intent(app, AlertService.class).putExtra("alertType", alertType);
        AlertService service = Robolectric.buildService(AlertService.class, intent).create().startCommand(0, 1).get();
        // Five seconds covers the shutter delays these tests use, so every picture has been taken
        // when start returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return service;
    }

    @Test
    public void eachShotTakesTheStoredRotationAfterTheShutterDelay() {
        prefs("key_picture_config", "1:1");
        prefs("key_picturerotation", "180");
        prefs("key_cameraShutterDelay", "1000");
        // three failed unlocks, as the system reports them
        new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED));
        for (int i = 0; i < 3; i++)
            new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED));
        Intent alert;
        // Other services may have been started first; this skips them until it reaches the
        // AlertService intent the receiver sent.
        do alert = shadowOf(app).getNextStartedService(); while (!alert.getComponent().getClassName().equals(AlertService.class.getName()));
        Robolectric.buildService(AlertService.class, alert).create().startCommand(0, 1);

        // At 999 ms nothing has been shot. After 1001 ms more (2000 ms in all) both pictures of
        // "1:1" exist, each 1000 ms after its own preview, with the stored rotation 180.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(JpegCamera.shots.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(List.of("180@1000", "180@1000"), JpegCamera.shots);

        JpegCamera.shots.clear();
        prefs("key_picture_config", "1");
        prefs("key_picturerotation", "Auto");
        prefs("key_cameraShutterDelay", "0");
        // Started without an alertType extra. With config "1" only one shot is taken; with "Auto"
        // its rotation of 270 equals the front camera's orientation from addCamera, and with delay
        // 0 it is taken at once.
        Robolectric.buildService(AlertService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("270@0"), JpegCamera.shots);
    }

    private List<String> pictures() {
        return new Utils().getJpgFiles("CrookCatcher");
    }

    private static String code(String path) {
        // Takes the seven characters in front of a four-character extension. In
        // ".../X_F1abcde.jpg" the last 11 characters are "F1abcde.jpg", so the result is
        // "F1abcde".
        return path.substring(path.length() - 11, path.length() - 4);
    }

    @Test
    public void alertTakesFrontThenBackPicturesAndNotifies() {
        // "3:1" asks for three front pictures and one back picture, four files in all.
        prefs("key_picture_config", "3:1");
        AlertService service = start(10);

        List<String> files = pictures();
        assertEquals(4, files.size());
        List<String> codes = new ArrayList<>();
        for (String f : files) codes.add(code(f).substring(0, 2));
        // Sorting makes the check independent of file order. The numbering runs across cameras, so
        // the single back shot is number 4.
        codes.sort(null);
        // camera letter and the picture's number in the alert: three front first, then the back one
        assertEquals(List.of("B4", "F1", "F2", "F3"), codes);

        assertEquals(4, MyApplication.getNewPictureCount());
        // Notification 1001's content intent carries the file to open, and that file is the first
        // front picture.
        String opened = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent().getStringExtra("openFilePath");
        assertTrue(code(opened).startsWith("F1"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.getQueue().isEmpty());
    }

    @Test
    public void missingCameraOrPictureConfigShapesTheCount() {
        // Only a back camera is left, so the front half of "2:2" is skipped and two back pictures
        // remain.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        prefs("key_picture_config", "2:2");
        start(10);
        assertEquals(2, pictures().size());
        for (String f : pictures()) assertEquals('B', code(f).charAt(0));

        // A single number is front pictures only; with no front camera there is nothing to show
        prefs("key_picture_config", "1");
        // Files from the previous start are still on disk, so the count stays at 2. The
        // new-picture counter also stays at 2, because this start adds nothing.
        start(10);
        assertEquals(2, pictures().size());
        assertEquals(2, MyApplication.getNewPictureCount());

        // pictures switched off in the settings
        prefs("key_picture_enabled", false);
        prefs("key_picture_config", "2:2");
        // With pictures switched off, "2:2" writes nothing new and the two earlier files are all
        // there is.
        start(10);
        assertEquals(2, pictures().size());
    }

    @Test
    public void geotagQueuesTheAlertUntilTheFixIsWrittenToExif() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        prefs("key_geotag", true);
        prefs("key_picture_config", "1:1");
        // Before any location arrives, the alert waits in the queue with all its files and the
        // new-picture count stays 0.
        AlertService service = start(11);

        assertEquals(1, service.getQueue().size());
        assertEquals(pictures().size(), service.getQueue().get(0).getFiles().size());
        assertEquals(11, service.getQueue().get(0).getAlertType());
        assertEquals(0, MyApplication.getNewPictureCount());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix goes to registered listeners. Idling then lets the service write
        // it into every picture and release the queued alert.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.getQueue().isEmpty());
        assertEquals(2, pictures().size());
        for (String f : pictures()) {
            ExifInterface exif = new ExifInterface(f);
            // The position survives the EXIF round trip to within 1e-5 degrees, and the 25 m
            // accuracy is read back through Utils.
            assertArrayEquals(new double[]{48.137, 11.575}, exif.getLatLong(), 1e-5);
            assertEquals(25, Utils.getLocationFromExif(f).getAccuracy(), 0.01);
        }
        assertEquals(2, MyApplication.getNewPictureCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alertIsEmailedOnlineAndScheduledOffline() {
        prefs("key_send_email", true);
        start(10);
        // When online, the alert is handed to EmailService with its AlertInfo under
        // "pictureOrder", listing the files now on disk.
        Intent email = shadowOf(app).getNextStartedService();
        assertEquals(EmailService.class.getName(), email.getComponent().getClassName());
        AlertInfo sent = (AlertInfo) email.getSerializableExtra("pictureOrder");
        assertEquals(pictures(), sent.getFiles());

        // A null active network counts as offline. With retry on, no service is started; a single
        // EmailLaterJobService job is queued instead, holding type 1 and the alert as a
        // PersistableBundle.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs("key_enable_retry_email", true);
        start(10);
        assertNull(shadowOf(app).getNextStartedService());
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(EmailLaterJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(1, jobs.get(0).getExtras().getInt("email_type"));
        assertEquals(1, new AlertInfo(jobs.get(0).getExtras().getPersistableBundle("pictureOrder")).getFiles().size());
    }

    @Test
    public void withoutCameraPermissionOnlyTheWarningIsPosted() {
        // Without the camera permission, the only result is notification 1005. No file is written,
        // and the service still stops itself.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AlertService service = start(10);
        assertNotNull(shadowOf(nm).getNotification(1005));
        assertTrue(pictures().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
