package com.melterex.crookcatches.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import app.feature.Utils;

/**
 * Gets one location fix for an alert from the enabled providers, and sends the user to the
 * location settings when location is off.
 */
public class LocationService implements LocationListener {

    public interface Callback {
        /** Called once, with null when no fix came in time. */
        void onLocation(Location location);
    }

    private static final long FIX_TIMEOUT_MS = 60000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * With location off, opens the location settings; the result comes back to the activity with
     * requestCode.
     */
    public static void checkLocationSettings(Context context, Activity activity, int requestCode) {
        if (!Utils.isLocationEnabled(context)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }

    public void requestFix(Callback callback) {
        this.callback = callback;
        int requested = 0;
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                requested++;
            }
        } catch (SecurityException e) {
            Log.e("LocationService", "No location permission", e);
        }

        if (requested == 0) {
            deliver(null);
        } else {
            handler.postDelayed(() -> deliver(null), FIX_TIMEOUT_MS);
        }
    }

    private void deliver(Location location) {
        if (callback == null) return;
        locationManager.removeUpdates(this);
        handler.removeCallbacksAndMessages(null);
        Callback done = callback;
        callback = null;
        done.onLocation(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(location);
    }

    // Needed below API 30, where these have no default
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
