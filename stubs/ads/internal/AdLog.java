// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import android.util.Log;

final class AdLog {
    private static final String TAG = "Ads";

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
