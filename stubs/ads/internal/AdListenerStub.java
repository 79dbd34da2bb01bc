// Stand-in for Play services ads internals (com.google.android.gms:play-services-ads, not served).
package ads.internal;

import com.google.android.gms.internal.ads.zzbdd;

public abstract class AdListenerStub {
    public abstract void onAdClicked();

    public abstract void onAdClosed();

    public abstract void onAdFailedToLoadCode(int code);

    public abstract void onAdImpression();

    public abstract void onAdLeftApplication();

    public abstract void onAdFailedToLoadWithError(zzbdd errorParcel);

    public abstract void onAdOpened();
}
