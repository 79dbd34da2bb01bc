// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

final class AdsFlags {
    static final Flag<String> initFlag = ConfigFlag.ofString("gad:init", "");
}
