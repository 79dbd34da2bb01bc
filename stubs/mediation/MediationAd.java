// Stand-in for Play services ads' mediation API (com.google.android.gms:play-services-ads, not served).
package mediation;

public interface MediationAd {
}
