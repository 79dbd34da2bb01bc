// Stand-in for Play services ads' OnInitializationCompleteListener (com.google.android.gms:play-services-ads, not served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
