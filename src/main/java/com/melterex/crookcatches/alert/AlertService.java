package com.melterex.crookcatches.alert;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.utilities.EmailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.feature.NotificationsUtils;
import app.feature.PermissionUtils;
import app.feature.Utils;

/**
 * Takes the alert pictures: for each start an AlertInfo is made from "key_picture_config"
 * ("front:back" counts, a single number means front only), its pictures are taken one alert at a
 * time, front camera first, and saved as JPG files under "CrookCatcher". With "key_geotag" the
 * alert waits in the queue until LocationService has a fix (or gave up), which is then written
 * into the EXIF GPS tags of its pictures. A finished alert raises the new picture count, posts the
 * alert notification and hands the AlertInfo to EmailService.
 */
public class AlertService extends Service {

    private static final String TAG = "AlertService";

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Alerts still waiting for a location
    private final List<AlertInfo> queue = new ArrayList<>();
    // Alerts waiting for the camera
    private final ArrayDeque<AlertInfo> pending = new ArrayDeque<>();
    private AlertInfo current;
    private Camera camera;
    private int cameraType = -1;

    public class LocalBinder extends Binder {
        public AlertService getService() {
            return AlertService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public List<AlertInfo> getQueue() {
        return queue;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.startServiceForeground(this);
        int alertType = intent == null ? 10 : intent.getIntExtra("alertType", 10);
        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);

        // The picture settings' master switch
        if (!prefs.getBoolean("key_picture_enabled", true)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }

        if (!PermissionUtils.hasAllPermissions(this)) {
            NotificationsUtils.postMissingPermissionsNotification(this);
            stopIfIdle();
            return START_NOT_STICKY;
        }

        String[] counts = prefs.getString("key_picture_config", "1").split(":");
        AlertInfo info = new AlertInfo(Integer.parseInt(counts[0]), counts.length > 1 ? Integer.parseInt(counts[1]) : 0, alertType);

        pending.add(info);
        if (prefs.getBoolean("key_geotag", false)) {
            queue.add(info);
            new LocationService(this).requestFix(location -> onLocation(info, location));
        }
        if (current == null) takeNextAlert();
        return START_NOT_STICKY;
    }

    private void onLocation(AlertInfo info, Location location) {
        info.setLocation(location);
        queue.remove(info);
        // Pictures still being taken: the alert finishes when they are done
        if (info != current && !pending.contains(info)) finishAlert(info);
    }

    private void takeNextAlert() {
        current = pending.poll();
        if (current == null) {
            stopIfIdle();
            return;
        }
        takeNextPicture();
    }

    private void takeNextPicture() {
        final int type = current.getNextPictureType(cameraType == -1 ? 0 : cameraType);

        if (type == -1) {
            releaseCamera();
            AlertInfo done = current;
            current = null;
            if (!queue.contains(done)) finishAlert(done);
            takeNextAlert();
            return;
        }

        if (type != cameraType) {
            releaseCamera();
            camera = openCamera(type);
            if (camera == null) {
                skipPictures(type);
                takeNextPicture();
                return;
            }
            cameraType = type;
        }

        try {
            camera.startPreview();
            // The picture settings' shutter delay, counted from the start of the preview
            String delay = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE).getString("key_cameraShutterDelay", "500");
            handler.postDelayed(() -> takePicture(type), Long.parseLong(delay));
        } catch (RuntimeException e) {
            onCameraFailed(type, e);
        }
    }

    private void takePicture(int type) {
        try {
            camera.takePicture(null, null, (data, cam) -> onPictureTaken(data, type));
        } catch (RuntimeException e) {
            onCameraFailed(type, e);
        }
    }

    private void onCameraFailed(int type, RuntimeException e) {
        Log.e(TAG, "Taking a picture failed", e);
        releaseCamera();
        skipPictures(type);
        takeNextPicture();
    }

    private void onPictureTaken(byte[] data, int type) {
        String path = savePicture(data, type);
        if (path != null) current.addFile(path);
        current.removePictureDue(type);
        takeNextPicture();
    }

    /**
     * The name ends with a 7-character code before ".jpg" (the pictures list shows it): F or B for
     * the camera, the picture's number in the alert and five digits of the time in milliseconds.
     */
    private String savePicture(byte[] data, int type) {
        File dir = new File(Environment.getExternalStorageDirectory(), "CrookCatcher");
        dir.mkdirs();
        Date now = new Date();
        String code = String.format(Locale.US, "%c%d%05d", type == 0 ? 'F' : 'B',
                (current.getFiles().size() + 1) % 10, now.getTime() % 100000);
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US).format(now) + code + ".jpg");

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Saving the picture failed", e);
            return null;
        }
    }

    /** Opens the camera facing the type's way (0 front, 1 back), or gives null. */
    private Camera openCamera(int type) {
        int facing = type == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing != facing) continue;

            Camera opened = null;
            try {
                opened = Camera.open(id);
                Camera.Parameters parameters = opened.getParameters();
                // The picture settings' rotation: "Auto" is the camera's own orientation
                String rotation = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE).getString("key_picturerotation", "Auto");
                parameters.setRotation(rotation.equals("Auto") ? cameraInfo.orientation : Integer.parseInt(rotation));
                opened.setParameters(parameters);
                // A picture needs a running preview, which needs a surface
                opened.setPreviewTexture(new SurfaceTexture(0));
                return opened;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Opening camera " + id + " failed", e);
                if (opened != null) opened.release();
                return null;
            }
        }
        return null;
    }

    private void skipPictures(int type) {
        while (current.getNextPictureType(type) == type) current.removePictureDue(type);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        cameraType = -1;
    }

    private void finishAlert(AlertInfo info) {
        List<String> files = info.getFiles();
        Location location = info.getLocation();

        if (location != null) {
            for (String file : files) {
                try {
                    ExifInterface exif = new ExifInterface(file);
                    exif.setGpsInfo(location);
                    // The accuracy in meters, which the detail screen draws around the place
                    exif.setAttribute(ExifInterface.TAG_GPS_H_POSITIONING_ERROR, Math.round(location.getAccuracy() * 100) + "/100");
                    exif.saveAttributes();
                } catch (IOException e) {
                    Log.e(TAG, "Writing the location failed", e);
                }
            }
        }

        if (!files.isEmpty()) {
            MyApplication.setNewPictureCount(MyApplication.getNewPictureCount() + files.size());
            SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);

            // Hidden while locked: AdminReceiver posts it again after the unlock
            boolean hidden = prefs.getBoolean("key_hide_notifications_on_lock_screen", false)
                    && ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
            if (prefs.getBoolean("key_show_alert_notification", true) && !hidden) {
                // The alert's first picture: a front one where the phone has a front camera, the likeliest to show the face
                new NotificationsUtils().postAlertNotification(this, files.get(0));
            }

            if (prefs.getBoolean("key_send_email", false)) {
                if (Utils.isNetworkConnected(this)) {
                    Utils.startServiceCompat(this, new Intent(this, EmailService.class).putExtra("pictureOrder", info));
                } else if (EmailUtils.isRetryEmailEnabled(this)) {
                    // EmailLaterJobService starts EmailService once the device is online. The job
                    // number differs for alerts taken at different seconds, so one doesn't replace another.
                    EmailUtils.scheduleRetry(this, 1, "pictureOrder", info.toBundle(), (int) (System.currentTimeMillis() / 1000 % 1000));
                }
            }
        }

        stopIfIdle();
    }

    private void stopIfIdle() {
        if (current == null && pending.isEmpty() && queue.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
    }
}
