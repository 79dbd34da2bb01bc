package app.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.melterex.crookcatches.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens and services. File lists are read from folders under the external
 * storage root, e.g. "CrookCatcher" for the pictures and "CrookCatcher/rec" for the recordings.
 */
public class Utils {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The horizontal margin for this screen_type and orientation, as SetupFragment pads its pages. */
    private static int horizontalPadding(Context context, Configuration configuration) {
        boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        switch (context.getString(R.string.screen_type)) {
            case "phone":
                return (int) context.getResources().getDimension(portrait ? R.dimen.horizontal_margin_phone : R.dimen.horizontal_margin_phone_land);
            case "7-inch-tablet":
                return (int) context.getResources().getDimension(portrait ? R.dimen.horizontal_margin_600 : R.dimen.horizontal_margin_600_land);
            case "10-inch-tablet":
                return (int) context.getResources().getDimension(portrait ? R.dimen.horizontal_margin_720 : R.dimen.horizontal_margin_720_land);
            default:
                return 0;
        }
    }

    public static void setScreenPadding(Context context, View view, Configuration configuration) {
        if (context == null || view == null || configuration == null) return;
        int px = horizontalPadding(context, configuration);
        view.setPadding(px, view.getPaddingTop(), px, view.getPaddingBottom());
    }

    public static void adjustListForConfiguration(Context context, RecyclerView list, Configuration configuration) {
        if (list != null) list.setClipToPadding(false);
        setScreenPadding(context, list, configuration);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.no_network_title)
                .content(R.string.no_network_message)
                .positiveText(android.R.string.ok)
                .show();
    }

    public static void uninstallApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startServiceOfClass(Context context, Class<?> serviceClass) {
        startServiceCompat(context, new Intent(context, serviceClass));
    }

    /** Puts a started service in the foreground, as startForegroundService requires, on channel "10001". */
    public static void startServiceForeground(Service service) {
        Notification notification = new NotificationCompat.Builder(service, "10001")
                .setSmallIcon(R.drawable.gp_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .build();
        service.startForeground(1000, notification);
    }

    public static boolean isDeviceSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return isMarshmallowOrLater() ? keyguardManager.isDeviceSecure() : keyguardManager.isKeyguardSecure();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** A comma separated list of one or more addresses, e.g. "a@b.com, c@d.org". */
    public static boolean isEmailListValid(String emails) {
        if (emails == null || emails.trim().isEmpty()) return false;
        for (String email : emails.split(",")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) return false;
        }
        return true;
    }

    public static String getEmailSenderRecipient(Context context) {
        return context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getString("key_email_sender_recipient", null);
    }

    /** Whether the launcher shows the disguised entry (key_disguise_app) instead of MainActivity. */
    public static boolean isDisguiseEnabled(Context context) {
        return context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getBoolean("key_disguise_app", false);
    }

    public static boolean isTelephonySupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The place stored in a picture's EXIF GPS tags, with the accuracy in meters from
     * GPSHPositioningError; null when the picture has no location.
     */
    public static Location getLocationFromExif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            double[] latLong = exif.getLatLong();
            if (latLong == null) return null;
            Location location = new Location("exif");
            location.setLatitude(latLong[0]);
            location.setLongitude(latLong[1]);
            location.setAccuracy((float) exif.getAttributeDouble(ExifInterface.TAG_GPS_H_POSITIONING_ERROR, 0));
            return location;
        } catch (IOException e) {
            return null;
        }
    }

    public static BitmapDescriptor getMarkerIcon(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Absolute paths of the files in the folder whose names end with extension, newest first. */
    public List<String> getFilesInDirectory(String directory, String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), directory);
        File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.US).endsWith(extension));
        List<String> paths = new ArrayList<>();
        if (files == null) return paths;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) paths.add(file.getAbsolutePath());
        return paths;
    }

    public List<String> getJpgFiles(String directory) {
        return getFilesInDirectory(directory, ".jpg");
    }

    /** The detail screens page through the same list, in the same order, as the pictures list. */
    public List<String> getFiles(String directory) {
        return getJpgFiles(directory);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public boolean isGoogleMapsInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The first address line Geocoder finds for the location, or null. */
    public String getAddressFromLocation(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return null;
            return addresses.get(0).getAddressLine(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
