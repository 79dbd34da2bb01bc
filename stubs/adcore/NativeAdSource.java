// Stand-in for Play services ads' native ad source type (com.google.android.gms:play-services-ads, not served).
package adcore;

public interface NativeAdSource {
}
