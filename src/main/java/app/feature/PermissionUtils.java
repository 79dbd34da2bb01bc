/*
 * Checks runtime permissions through ContextCompat. hasAllPermissions requires camera and storage
 * only. Before Android 6 it reports true, because permissions are granted at install. Location is
 * checked separately, and from Android 10 it needs background location too.
 */
package app.feature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasAllPermissions(Context context) {
        if (!Utils.isMarshmallowOrLater())
            return true;

        if (!PermissionUtils.hasCameraPermission(context))
            return false;

        if (!PermissionUtils.hasStoragePermission(context))
            return false;

        return true;
    }

    @SuppressLint("InlinedApi")
    public static String[] getLocationPermissions() {

        if (Utils.isAndroid10OrLater())
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        else
            return new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasLocationPermissions(Context context) {

        // Every listed location permission must be granted; one missing makes the result false.
        for (String permission : PermissionUtils.getLocationPermissions())
            if (!hasPermission(context, permission))
                return false;

        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Anything other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
