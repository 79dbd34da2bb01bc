/*
 * Decides between ads and premium mode for one activity. The constructor hides the banner and
 * opens a Play Billing connection. Once setup succeeds, owned in-app purchases are queried and
 * handled on the UI thread. If a premium SKU is owned, the banner is removed and the listener is
 * told premium; otherwise a banner and an interstitial are loaded and the listener is told not
 * premium. While the banner loads, or after it fails, a premium upsell view with an unlock button
 * fills its slot. Interstitials are shown on request and reloaded after each dismissal, up to four
 * per instance.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.List;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsManager {
    /**
     * Owning any one of these in-app SKUs counts as premium.
     */
    public static String[] premiumSkus = {
            "unlock_ads",
            "unlock_item_1",
            "unlock_item_2",
            "unlock_item_3",
            "unlock_item_4",
    };

    private AdView adView;
    private InterstitialAd interstitialAd;
    private FrameLayout bannerContainer;
    private Activity activity;
    private View bannerView;
    private boolean bannerShown = false;
    private PremiumListener listener;
    private View premiumView;
    private BillingClient billingClient;
    /**
     * Counts interstitials actually shown. Once it reaches 4, showInterstitial does nothing and no
     * reload follows a dismissal.
     */
    private int interstitialAttempts = 0;

    public AdsManager(Activity activity, View bannerView, View premiumView, FrameLayout bannerContainer, AdsManager.PremiumListener listener) {
        this.activity = activity;
        this.bannerView = bannerView;
        this.premiumView = premiumView;
        this.bannerContainer = bannerContainer;
        this.listener = listener;

        // Stays hidden until the purchase query decides. If billing setup never reports OK, it
        // stays hidden and the listener is never called.
        bannerView.setVisibility(View.GONE);

        setUpBilling(activity);
    }

    private void loadInterstitial() {
        // After a dismissal the shown ad is dropped and a fresh one is loaded, so one is ready for
        // the next showInterstitial call. After the fourth show the chain stops.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                if (interstitialAttempts < 4)
                    loadInterstitial();
            }

        };

        InterstitialAd.load(activity, activity.getString(R.string.ad_unit_id_interstitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                AdsManager.this.interstitialAd = interstitialAd;
                // Each newly loaded ad gets the dismissal callback, which keeps the reload chain
                // going.
                AdsManager.this.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            }

            // A failed load leaves interstitialAd null, so showInterstitial skips silently and no
            // retry is made.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size call takes the width in dp, truncated: e.g. 1080 px at density 2.75
        // gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> result) {
                // The response may arrive off the main thread, and the handler touches views, so
                // it is posted to the UI thread.
                activity.runOnUiThread(() -> handlePurchases(result));
            }

            private void handlePurchases(List<Purchase> purchases) {
                boolean premium = false;

                // Every purchase is checked against every premium SKU, and a single match is
                // enough to set premium.
                for (Purchase purchase : purchases)
                    for (String sku : premiumSkus) {
                        Log.i("AdsUtils", "onQueryPurchasesResponse: " + purchase.getSkus());
                        if (purchase.getSkus().contains(sku)) {
                            Log.i("AdsUtils", "onQueryPurchasesResponse: PREMIUM IS UNLOCKED");
                            premium = true;
                        }
                    }

                if (premium) {
                    hideBanner();
                    // In premium mode no further billing calls are made here, so the connection is
                    // closed right away.
                    billingClient.endConnection();
                    notifyListener(true);
                } else {
                    Log.i("AdsUtils", "handleAds: hello SHOW DEM ADS ");
                    showBanner();
                    // The first interstitial is loaded only on the non-premium path.
                    loadInterstitial();
                    notifyListener(false);
                }
                Log.i("AdsUtils", "handleAds: premium = " + premium);
            }
        });
    }

    private void hideBanner() {
        // Does nothing unless the banner was actually shown.
        if (!bannerShown)
            return;

        bannerView.setVisibility(View.GONE);
        bannerShown = false;
        Log.i("AdsUtils", "Hide banner ad");
    }

    private void hidePremiumView() {

        // INVISIBLE rather than GONE keeps the upsell's layout space.
        if (premiumView != null && premiumView.getVisibility() == View.VISIBLE)
            premiumView.setVisibility(View.INVISIBLE);
    }

    private void notifyListener(boolean premium) {

        if (listener != null) {
            listener.onPremiumStatus(premium);
            Log.i("AdsUtils", "onLicenseReceived: callback invoked");
        } else {
            Log.i("AdsUtils", "onLicenseReceived: callback was null");
        }
    }

    private void setUpBilling(Context context) {
        Log.i("AdsUtils", "setUpBilling");


        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            }
        }).build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the Play Billing OK code. Any other result ends the flow here, so neither
                // showBanner nor the listener runs.
                if (billingResult.getResponseCode() == 0)
                    queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("AdsUtils", "onBillingServiceDisconnected");
            }
        });
    }

    private void showBanner() {

        // The upsell fills the slot until the banner loads. The ad listener below hides it on load
        // and shows it again on failure.
        showPremiumView();

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();


        adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.ad_unit_id));

        // A new AdView is created and added to the container on every call.
        bannerContainer.addView(adView);
        adView.setAdSize(getAdSize());

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                showPremiumView();
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hidePremiumView();
            }
        });

        // bannerShown only guards the visibility change and the log; the AdView steps above run on
        // every call.
        if (bannerShown)
            return;

        bannerShown = true;
        bannerView.setVisibility(View.VISIBLE);
        Log.i("AdsUtils", "Show banner ad");

    }

    private void showPremiumView() {

        if (premiumView != null) {
            premiumView.setVisibility(View.VISIBLE);
            Button unlockButton = premiumView.findViewById(R.id.btn_adView_premium_unlock);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(activity.getApplication(), "Default", "Clicked unlock from premium ad banner");
                    BillingHelper.showPremiumUnlock(activity);
                }
            });
        }
    }

    public void showInterstitial() {

        // Caps interstitials at four per instance; the counter never resets.
        if (interstitialAttempts >= 4)
            return;

        // If no ad has loaded yet, the call is dropped rather than queued.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAttempts++;
        }
    }

    public void release() {

        if (billingClient != null) {
            // Ends the connection opened in the constructor; on the non-premium path it is
            // otherwise left open.
            billingClient.endConnection();
            Log.i("AdsUtils", "BillingClient Released");
        }
    }

    /**
     * Receives the result of the purchase query on the UI thread.
     */
    public interface PremiumListener {
        void onPremiumStatus(boolean premium);
    }
}
