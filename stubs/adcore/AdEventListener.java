// Stand-in for Play services ads' AdListener callbacks (com.google.android.gms:play-services-ads, not served).
package adcore;

public interface AdEventListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(AdFailure adError);

    void onAdImpression();

    void onAdLeftApplication();

    void onAdOpened();
}
