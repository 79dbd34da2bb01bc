// Stand-in for Play services ads' AdListener (com.google.android.gms:play-services-ads, not served).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
