// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

final class ConfigFlag<T> extends Flag<T> {
    private final String key;
    private final T defaultValue;

    private ConfigFlag(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    static ConfigFlag<String> ofString(String key, String defaultValue) {
        return new ConfigFlag<>(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    T get() {
        return (T) FlagStore.getInstance().getString(key, (String) defaultValue);
    }
}
