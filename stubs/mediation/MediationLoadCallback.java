// Stand-in for Play services ads' MediationAdLoadCallback (com.google.android.gms:play-services-ads, not served).
package mediation;

import adcore.AdFailure;

public interface MediationLoadCallback<MediationAdT, MediationAdCallbackT> {
    void onAdFailedToLoad(AdFailure adError);
}
