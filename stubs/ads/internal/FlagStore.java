// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
// Flags live in preferences that the Play services host would fill; until initialize() every flag reads its default.
package ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

final class FlagStore {
    private static final FlagStore instance = new FlagStore();
    private SharedPreferences preferences;

    static FlagStore getInstance() {
        return instance;
    }

    void initialize(Context context) {
        preferences = context.getSharedPreferences("google_ads_flags", Context.MODE_PRIVATE);
    }

    String getString(String key, String defaultValue) {
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }
}
