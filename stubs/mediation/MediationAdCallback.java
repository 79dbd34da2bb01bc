// Stand-in for Play services ads' MediationAdCallback (com.google.android.gms:play-services-ads, not served).
package mediation;

public interface MediationAdCallback {
}
