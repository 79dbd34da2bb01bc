/*
 * Shows a premium unlock screen: a list of feature titles and subtitles, a buy button whose label
 * gains a price, and a Google Play Billing purchase of the single in-app product "unlock_ads".
 * onCreateView builds the view and then opens the billing connection. Once connected, that
 * connection queries the product and stores its details in skuDetails, and the button's click
 * handler starts a purchase only when those details are present. Purchase results arrive in one
 * listener, which acknowledges a completed purchase, writes flags to shared preferences, ends the
 * connection and restarts the activity.
 */
package app.cyverio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feature.Utils;
import app.setup.BaseFragment;

public class UnlockFragment extends BaseFragment {

    /**
     * Created in startBillingConnection and null before that; launchPurchaseFlow checks for null
     * before using it.
     */
    private BillingClient billingClient;
    private ListView listView;
    private ViewGroup rootView;
    /**
     * Filled in by the product query callback; a non-null value is what lets launchPurchaseFlow
     * start a purchase.
     */
    private SkuDetails skuDetails;

    /**
     * Closes the billing connection first and then asks MainActivity to restart. The fragment must
     * be attached to a MainActivity, since the cast result is used directly.
     */
    private void finishUnlock() {
        billingClient.endConnection();
        ((MainActivity) getActivity()).restartActivity();
    }

    /**
     * Applies screen padding to the recyclerView child for the given configuration; rootView must
     * already be inflated, which onCreateView does before its first call.
     */
    private void applyConfiguration(Configuration configuration) {
        Utils.setScreenPadding(getActivity(), rootView.findViewById(R.id.recyclerView), configuration);
    }

    private void bindUnlockButton() {
        rootView.findViewById(R.id.btnUnlock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchPurchaseFlow();
            }
        });
    }

    private void startBillingConnection() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Codes are compared as raw ints matching BillingClient.BillingResponseCode: 0 OK,
                // -3 service timeout, 2 service unavailable, 4 item unavailable, 1 user canceled,
                // 7 item already owned.
                final int responseCode = billingResult.getResponseCode();
                // Only the first purchase in the list is examined, since a purchase flow here is
                // launched for one product.
                if (responseCode == 0 && purchases != null) {
                    // purchase state 2: pending, 0: unspecified
                    if (purchases.get(0).getPurchaseState() == 2) {
                        Toast.makeText(getActivity(), "The payment is pending. Please check back later.", Toast.LENGTH_LONG).show();
                    } else if (purchases.get(0).getPurchaseState() == 0) {
                        Toast.makeText(getActivity(), "Payment failed.", Toast.LENGTH_LONG).show();
                    } else if (purchases.get(0).isAcknowledged() == false) {
                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (purchases.get(0).isAcknowledged() == false) {
                                    Log.i("Fragment_Premium", "Purchase acknowledged");

                                    // Stores a token string and a flag for showing the
                                    // welcome-to-premium dialog; apply() makes them visible in
                                    // memory at once and writes to disk in the background.
                                    final SharedPreferences sharedPref = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
                                    sharedPref.edit()
                                            .putString("key_ads_temp_token", "YOUR_ADS_TEMP_TOKEN")
                                            .putBoolean("key_show_welcome_to_premium_dialog", true)
                                            .apply();

                                    // The restart is posted to the UI thread because it touches
                                    // the activity and its views.
                                    getActivity().runOnUiThread(() -> finishUnlock());
                                }
                            }
                        };
                        // Play Billing expects each completed purchase to be acknowledged with its
                        // token; the listener above runs when that request finishes.
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                .build(), listener);
                    }
                } else if (responseCode == -3) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (responseCode == 2) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else if (responseCode == 4) {
                    Toast.makeText(getActivity(), "Item is unavailable", Toast.LENGTH_LONG).show();
                } else if (responseCode == 1) {
                    // no feedback for this response code
                } else if (responseCode == 7) {
                    // The product is treated as already unlocked, so the screen restarts at once
                    // with no acknowledgement step.
                    Toast.makeText(getActivity(), "Premium already unlocked. You have not been charged again.", Toast.LENGTH_LONG).show();
                    finishUnlock();
                } else {
                    Log.e("Fragment_Premium", "Error in purchase: " + billingResult.getResponseCode());
                    Log.e("Fragment_Premium", billingResult.getDebugMessage());
                    // The toast is wrapped because getString throws IllegalStateException if the
                    // fragment is no longer attached; such a failure is swallowed.
                    try {
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        };

        // The library requires enablePendingPurchases when building the client; pending purchases
        // then reach the listener with state 2.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        // Set up the connection to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product is queried only when setup reports 0 (OK); otherwise skuDetails
                // stays null and the button answers with "Product not found".
                if (billingResult.getResponseCode() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("unlock_ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("inapp");

                    SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                        // Filling up the sku Details after calling the SkuDetailsResponseListener
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Each returned entry overwrites the field; with one requested
                                    // sku, it ends up holding that product's details.
                                    UnlockFragment.this.skuDetails = skuDetails;

                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    if ("unlock_ads".equals(sku)) {
                                        // Posted to rootView so that the label is changed on the
                                        // UI thread.
                                        rootView.post(() -> appendPrice(price));
                                    }
                                }
                            } else {
                                Log.e("Fragment_Premium", "Error connecting to Google Play. Error code: " + billingResult.getResponseCode());
                                Log.e("Fragment_Premium", billingResult.getDebugMessage());
                            }
                        }

                        private void appendPrice(String price) {
                            // Append price to buy button
                            TextView priceButtonText = rootView.findViewById(R.id.btnUnlockText);
                            // Appends to whatever the label already shows, so a label "X" with
                            // price "P" becomes "X / P"; each further response would append again.
                            priceButtonText.setText(priceButtonText.getText() + " / " + price);
                        }
                    };

                    billingClient.querySkuDetailsAsync(
                            params.build(),
                            listener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: no reconnection is attempted, and skuDetails keeps any value it
                // already has.
                Log.i("Fragment_Premium", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Pairs the two string arrays by index into maps keyed "title" and "subtitle", which
     * SimpleAdapter binds to text and text2 in each row of dialog_unlock_listitem.
     */
    private void setupFeatureList() {
        String[] features = getResources().getStringArray(R.array.premium_features);
        String[] featuresDescription = getResources().getStringArray(R.array.premium_features_sub);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Loops over the features array, so the description array must be at least as long, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < features.length; i++) {
            Map<String, String> map = new HashMap<>(2);
            map.put("title", features[i]);
            map.put("subtitle", featuresDescription[i]);
            data.add(map);
        }

        ListAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.dialog_unlock_listitem,
                new String[]{"title", "subtitle"},
                new int[]{R.id.text, R.id.text2});

        listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        View v = View.inflate(getActivity(), R.layout.activity_unlock_header_text, null);
        // Adds the inflated header text as the first row above the features.
        listView.addHeaderView(v);
    }

    /**
     * Checks, in order, the network, the billing client and the product details; each failed check
     * shows feedback and returns before anything is launched. The outcome of a launched purchase
     * comes later, in onPurchasesUpdated.
     */
    public void launchPurchaseFlow() {
        if (!Utils.isNetworkConnected(getActivity())) {
            Utils.showNoNetworkDialog(getActivity());
            return;
        }

        if (billingClient == null) {
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        if (skuDetails == null) {
            Toast.makeText(getActivity(), "Product not found", Toast.LENGTH_SHORT).show();
            Log.e("Fragment_Premium", "premiumSkuDetails is null");
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(getActivity(), billingFlowParams);

        // Records the screen in analytics after the flow is launched, whatever its result.
        if (getActivity().getApplication() != null) {
            AnalyticsUtils.trackScreen(getActivity().getApplication(), getActivity(), "Google Play unlock dialog");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before the next calls, since each of them looks up child views
        // through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_unlock, container, false);
        applyConfiguration(((MainActivity) getActivity()).getConfiguration());
        setupFeatureList();
        startBillingConnection();
        bindUnlockButton();

        // When the user is already premium, only the view is hidden; the billing connection above
        // has still been started.
        if (((MainActivity) getActivity()).isPremium())
            rootView.setVisibility(View.GONE);
        return rootView;
    }

}
