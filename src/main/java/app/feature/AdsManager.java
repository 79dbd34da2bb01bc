package app.feature;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import h4.j_2;
import h4.l_2;

import java.util.List;

import n4.b_2;

public class AdsManager {
    public static String[] premiumSkus = {
            "unlock_ads",
            "unlock_item_1",
            "unlock_item_2",
            "unlock_item_3",
            "unlock_item_4",
    };

    private AdView adView;
    private n4.a_2 interstitialAd;
    private FrameLayout bannerContainer;
    private Activity activity;
    private View bannerView;
    private boolean bannerShown = false;
    private PremiumListener listener;
    private View premiumView;
    private com.android.billingclient.api.c_2 billingClient;
    private int interstitialAttempts = 0;

    public AdsManager(Activity activity, View bannerView, View premiumView, FrameLayout bannerContainer, AdsManager.PremiumListener listener) {
        this.activity = activity;
        this.bannerView = bannerView;
        this.premiumView = premiumView;
        this.bannerContainer = bannerContainer;
        this.listener = listener;

        bannerView.setVisibility(View.GONE);

        setUpBilling(activity);
    }

    private void loadInterstitial() {
        h4.i_2 interstitialAdLoadCallback = new h4.i_2() {
            @Override
            public void a() {
                interstitialAd = null;
                if (interstitialAttempts < 4)
                    loadInterstitial();
            }

        };

        n4.a_2.a(activity, activity.getString(R.string.ad_unit_id_interstitial), new h4.e_2.a_2().c(), new b_2() {
            @Override
            public void b(n4.a_2 interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                AdsManager.this.interstitialAd = interstitialAd;
                AdsManager.this.interstitialAd.b(interstitialAdLoadCallback);
            }

            @Override
            public void a(j_2 loadAdError) {
            }
        });
    }

    private h4.f_2 getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return h4.f_2.a(activity, adWidth);
    }

    private void queryPurchases() {
        billingClient.e("inapp", new com.android.billingclient.api.i_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult, List<Purchase> result) {
                activity.runOnUiThread(() -> handlePurchases(result));
            }

            private void handlePurchases(List<Purchase> purchases) {
                boolean premium = false;

                for (Purchase purchase : purchases)
                    for (String sku : premiumSkus) {
                        Log.i("AdsUtils", "onQueryPurchasesResponse: " + purchase.e());
                        if (purchase.e().contains(sku)) {
                            Log.i("AdsUtils", "onQueryPurchasesResponse: PREMIUM IS UNLOCKED");
                            premium = true;
                        }
                    }

                if (premium) {
                    hideBanner();
                    billingClient.b();
                    notifyListener(true);
                } else {
                    Log.i("AdsUtils", "handleAds: hello SHOW DEM ADS ");
                    showBanner();
                    loadInterstitial();
                    notifyListener(false);
                }
                Log.i("AdsUtils", "handleAds: premium = " + premium);
            }
        });
    }

    private void hideBanner() {
        if (!bannerShown)
            return;

        bannerView.setVisibility(View.GONE);
        bannerShown = false;
        Log.i("AdsUtils", "Hide banner ad");
    }

    private void hidePremiumView() {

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


        billingClient = com.android.billingclient.api.c_2.d(context).b().c(new com.android.billingclient.api.j_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult, List<Purchase> list) {

            }
        }).a();


        billingClient.g(new com.android.billingclient.api.e_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult) {
                if (billingResult.b() == 0)
                    queryPurchases();
            }

            @Override
            public void b() {
                Log.i("AdsUtils", "onBillingServiceDisconnected");
            }
        });
    }

    private void showBanner() {

        showPremiumView();

        l_2.a(activity, new l4.c_2() {
            @Override
            public void a(l4.b_2 status) {

            }
        });

        h4.e_2 adRequest = new h4.e_2.a_2().c();


        adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.ad_unit_id));

        bannerContainer.addView(adView);
        adView.setAdSize(getAdSize());

        adView.b(adRequest);

        adView.setAdListener(new h4.b_2() {
            @Override
            public void g(j_2 loadAdError) {
                super.g(loadAdError);
                showPremiumView();
            }


            @Override
            public void i() {
                super.i();
                hidePremiumView();
            }
        });

        if (bannerShown)
            return;

        bannerShown = true;
        bannerView.setVisibility(View.VISIBLE);
        Log.i("AdsUtils", "Show banner ad");

    }

    private void showPremiumView() {

        if (premiumView != null) {
            premiumView.setVisibility(View.VISIBLE);
            Button ads_mock_adclick_ok = premiumView.findViewById(R.id.btn_adView_premium_unlock);
            ads_mock_adclick_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(activity.getApplication(), "Default", "Clicked unlock from premium ad banner");
                    BillingHelper.showPremiumUnlock(activity);
                }
            });
        }
    }

    public void showInterstitial() {

        if (interstitialAttempts >= 4)
            return;

        if (interstitialAd != null) {
            interstitialAd.d(activity);
            interstitialAttempts++;
        }
    }

    public void release() {

        if (billingClient != null) {
            billingClient.b();
            Log.i("AdsUtils", "BillingClient Released");
        }
    }

    public interface PremiumListener {
        void onPremiumStatus(boolean premium);
    }
}
