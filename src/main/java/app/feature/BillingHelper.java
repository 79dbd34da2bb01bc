package app.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BillingHelper {

    private com.android.billingclient.api.c_2 billingClient;

    public static void showPremiumUnlock(Activity activity) {
        try {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.getMainFragment().showPremiumDialog();
        } catch (Exception e) {
            try {
                Toast.makeText(activity.getBaseContext(), "Premium", Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                // Do nothing. Exception if context was destroyed. Do nothing
            }
        }
    }

    public static boolean isPremiumTokenSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

        // Get token
        String premiumToken = sharedPreferences.getString("key_ads_temp_token", "00325ac8299212118b39f");

        return premiumToken.equals("00325ac8299212218b39f");

    }

    public void restorePurchases(final Activity activity) {

        if (!Utils.isNetworkConnected(activity)) {
            Utils.showNoNetworkDialog(activity);
            return;
        }

        billingClient = com.android.billingclient.api.c_2.d(activity).b().c(new j_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult, List<Purchase> list) {
                billingClient.b();

                if (billingResult.b() == 7) {

                    Toast.makeText(activity, R.string.success, Toast.LENGTH_LONG).show();

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    firebaseAnalytics.a("premium_restored_manually", null);

                    // restart activity
                    Intent intent = activity.getIntent();

                    if (intent != null) {
                        activity.setResult(1002);
                        activity.finish();
                        activity.startActivity(intent);
                    } else
                        Toast.makeText(activity, "Please restart CrookCatcher", Toast.LENGTH_SHORT).show();

                } else if (billingResult.b() == -3) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (billingResult.b() == 2) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (billingResult.b() == 4) {
                    Toast.makeText(activity, "Item is unavailable", Toast.LENGTH_LONG).show();
                } else {
                    Log.e("BillingUtils", "Error in purchase: " + billingResult.b());
                    Log.e("BillingUtils", billingResult.a());
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }).a();


        billingClient.g(new com.android.billingclient.api.e_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult) {
                if (billingResult.b() == 0) {
                    // The BillingClient is ready.

                    List<String> skuIdList = new ArrayList<>();
                    skuIdList.add("unlock_ads");
                    com.android.billingclient.api.k_2.a_2 skuDetailsParams = com.android.billingclient.api.k_2.c();
                    skuDetailsParams.b(skuIdList).c("inapp");
                    billingClient.f(skuDetailsParams.a(), new l_2() {
                        @Override
                        public void a(com.android.billingclient.api.g_2 billingResult, List<SkuDetails> list) {
                            if (billingResult.b() == 0 && list != null) {

                                billingClient.e("inapp", new com.android.billingclient.api.i_2() {

                                    @Override
                                    public void a(com.android.billingclient.api.g_2 billingResult, List<Purchase> purchases) {
                                        for (SkuDetails skuDetails : list)
                                            for (Purchase purchase : purchases)
                                                if (purchase.e().contains(skuDetails.c())) {

                                                    // now we can buy it
                                                    billingClient.c(
                                                            activity,
                                                            com.android.billingclient.api.f_2.b().b(skuDetails).a());
                                                    return;
                                                }

                                        // If no purchase found
                                        Toast.makeText(activity, "No purchase found", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                Log.e("BillingUtils", "Error connecting to Google Play. Error code: " + billingResult.b());
                                Toast.makeText(activity, "Failed to connect to Google Play", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(activity, "Failed to connect to Google Play", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void b() {
                Log.i("BillingUtils", "onBillingServiceDisconnected");
            }
        });

    }
}
