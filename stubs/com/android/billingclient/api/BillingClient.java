// Stand-in for the Play billing client (com.android.billingclient:billing): the Play Store's billing service is absent here.
// It answers unpaid: it connects, knows no product and owns no purchase, and a purchase flow ends without payment
// (USER_CANCELED). Only a test's own call (setProductsForTest / setOwnedPurchasesForTest) gives it products or purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> testProducts = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the products the store knows from now on. */
    public static void setProductsForTest(List<SkuDetails> products) {
        testProducts.clear();
        testProducts.addAll(products);
    }

    /** For tests only: the purchases the user owns from now on. */
    public static void setOwnedPurchasesForTest(List<Purchase> purchases) {
        testPurchases.clear();
        testPurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(0, "")));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testProducts)
            if (params.getSkusList().contains(details.getSku()))
                found.add(details);
        handler.post(() -> responseListener.onSkuDetailsResponse(result(0, ""), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(testPurchases);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(0, ""), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        boolean owned = false;
        for (Purchase purchase : testPurchases)
            owned |= purchase.getSkus().contains(sku);
        BillingResult end = owned ? result(7, "Item is already owned.") : result(1, "User canceled.");
        handler.post(() -> listener.onPurchasesUpdated(end, null));
        return result(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(0, "")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
