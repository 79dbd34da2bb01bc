package com.melterex.crookcatches.alert;

import android.location.Location;
import android.os.PersistableBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * AlertInfo keeps track of the pictures still due for an alert, the files taken so far
 * and an optional location.
 *
 * Picture types: 0 is the front camera, 1 the back camera.
 */

public class AlertInfo implements Serializable {

    private int frontPicturesDue = 2;
    private int backPicturesDue = 2;
    private double latitude;
    private double longitude;
    private double accuracy;
    private int alertType = 10;
    ArrayList<String> files;
    private boolean hasLocation = false;

    public AlertInfo(int frontPicturesDue, int backPicturesDue, int alertType) {
        this.frontPicturesDue = frontPicturesDue;
        this.backPicturesDue = backPicturesDue;
        files = new ArrayList<>();
        this.alertType = alertType;
    }

    public AlertInfo addFile(String uri) {
        files.add(uri);
        return this;
    }

    /**
     * Location keys are written only when a location is set. The bundle constructor restores one
     * only if all three keys are present.
     */
    public PersistableBundle toBundle() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putStringArray("files", getFiles().toArray(new String[0]));
        bundle.putInt("alertType", alertType);
        bundle.putInt("backPicturesDue", backPicturesDue);
        bundle.putInt("frontPicturesDue", frontPicturesDue);

        if (hasLocation) {
            bundle.putDouble("lat", latitude);
            bundle.putDouble("lon", longitude);
            bundle.putDouble("acc", accuracy);
        }

        return bundle;
    }

    public AlertInfo removePictureDue(int type) {
        // Other type values leave both counts unchanged.
        if (type == 0) frontPicturesDue--;
        else if (type == 1) backPicturesDue--;
        return this;
    }

    public int getAlertType() {
        return alertType;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public Location getLocation() {
        if (!hasLocation) return null;

        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        loc.setAccuracy((float) accuracy);
        return loc;
    }

    /**
     * Returns -1 when nothing is due. The preferred camera is used while it still has pictures
     * due, otherwise front before back. Example: front 0, back 2, preferred 0 gives 1.
     */
    public int getNextPictureType(int preferred) {

        boolean frontToDo = frontPicturesDue > 0;
        boolean backToDo = backPicturesDue > 0;

        if (!frontToDo && !backToDo) {
            return -1;
        }
        else if (frontToDo && preferred==0) {
            return preferred;
        }
        else if (backToDo && preferred==1) {
            return preferred;
        }
        if (frontToDo) {
            return 0;
        }
        return 1;
    }

    public boolean isComplete() {
        // Both counts must be exactly zero.
        return (frontPicturesDue == 0 && backPicturesDue == 0);
    }

    public void setLocation(Location location) {

        if (location == null) {
            this.hasLocation = false;
            return;
        }

        this.hasLocation = true;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Accuracy is a float in Location and is widened here. getLocation narrows it back.
        accuracy = location.getAccuracy();
    }

    /**
     * The bundle must contain "files". Missing count or type keys read as 0.
     */
    public AlertInfo(PersistableBundle bundle) {
        frontPicturesDue = bundle.getInt("frontPicturesDue");
        backPicturesDue = bundle.getInt("backPicturesDue");
        files = new ArrayList<>(Arrays.asList(bundle.getStringArray("files")));
        alertType = bundle.getInt("alertType");
        if (bundle.containsKey("lat") && bundle.containsKey("lon") && bundle.containsKey("acc")) {
            hasLocation = true;
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("lon");
            accuracy = bundle.getDouble("acc");
        }
    }
}
