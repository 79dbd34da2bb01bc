// Stand-in for the Play billing client's SkuDetails (com.android.billingclient:billing): read from the product's JSON, as
// the real one is. Only a test makes one (the billing stand-in knows no product by itself).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
