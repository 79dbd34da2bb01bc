// Stand-in for Play services ads' FullScreenContentCallback (com.google.android.gms:play-services-ads, not served).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
