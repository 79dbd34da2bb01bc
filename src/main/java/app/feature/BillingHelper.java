/*
 * Restores a premium in-app purchase and offers helpers for the premium dialog and a stored
 * premium token. restorePurchases checks the network, opens a billing connection, looks up the
 * details of the "unlock_ads" SKU, then lists owned purchases. If one matches, it launches the
 * purchase flow for that SKU, and the outcome arrives in the client's purchase-updated listener.
 * An "already owned" outcome counts as a restore and restarts the activity; other codes show a
 * toast. Each restore call replaces the billing client field.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BillingHelper {

    private BillingClient billingClient;

    /**
     * Any failure, such as an activity that is not MainActivity or a missing fragment, falls back
     * to a plain toast. A failing toast is swallowed as well.
     */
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

        // Without a network nothing is set up, and a dialog is shown instead.
        if (!Utils.isNetworkConnected(activity)) {
            Utils.showNoNetworkDialog(activity);
            return;
        }

        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // Every flow outcome first ends this client's connection, whatever the response
                // code.
                billingClient.endConnection();

                // 7 is Play Billing's "item already owned" code. For a restore it shows the
                // purchase exists, so it is reported as success.
                if (billingResult.getResponseCode() == 7) {

                    Toast.makeText(activity, R.string.success, Toast.LENGTH_LONG).show();

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    firebaseAnalytics.logEvent("premium_restored_manually", null);

                    // restart activity
                    Intent intent = activity.getIntent();

                    if (intent != null) {
                        // The activity finishes with result 1002 and is relaunched from its own
                        // intent.
                        activity.setResult(1002);
                        activity.finish();
                        activity.startActivity(intent);
                    } else
                        Toast.makeText(activity, "Please restart CrookCatcher", Toast.LENGTH_SHORT).show();

                } else if (billingResult.getResponseCode() == -3) {
                    // -3 here and 2 below are the service timeout and service unavailable codes,
                    // both reported as connectivity problems. 4 means the item is unavailable.
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (billingResult.getResponseCode() == 2) {
                    Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (billingResult.getResponseCode() == 4) {
                    Toast.makeText(activity, "Item is unavailable", Toast.LENGTH_LONG).show();
                } else {
                    // Any other code is logged with its debug message and shown as a generic
                    // error.
                    Log.e("BillingUtils", "Error in purchase: " + billingResult.getResponseCode());
                    Log.e("BillingUtils", billingResult.getDebugMessage());
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }).build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready.

                    List<String> skuIdList = new ArrayList<>();
                    // Only this one SKU is looked up, so only a purchase of it can be restored
                    // here.
                    skuIdList.add("unlock_ads");
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    skuDetailsParams.setSkusList(skuIdList).setType("inapp");
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (billingResult.getResponseCode() == 0 && list != null) {

                                // Owned purchases are queried only after the details arrive,
                                // because launching the flow needs a SkuDetails object.
                                billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {

                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        // The first owned purchase matching a detail launches the
                                        // flow and returns. The purchase-updated listener above
                                        // then handles the resulting "already owned" response.
                                        for (SkuDetails skuDetails : list)
                                            for (Purchase purchase : purchases)
                                                if (purchase.getSkus().contains(skuDetails.getSku())) {

                                                    // now we can buy it
                                                    billingClient.launchBillingFlow(
                                                            activity,
                                                            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                                                    return;
                                                }

                                        // If no purchase found
                                        Toast.makeText(activity, "No purchase found", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                // Reached for a non-OK code or a null details list.
                                Log.e("BillingUtils", "Error connecting to Google Play. Error code: " + billingResult.getResponseCode());
                                Toast.makeText(activity, "Failed to connect to Google Play", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    // Setup failure ends the restore; the purchase-updated listener is never
                    // called.
                    Toast.makeText(activity, "Failed to connect to Google Play", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onBillingServiceDisconnected() {
                Log.i("BillingUtils", "onBillingServiceDisconnected");
            }
        });

    }
}
