// Stand-in for the Play billing client's AcknowledgePurchaseParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the billing library, a missing purchase token throws nothing here.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
