// Stand-in for Google Play Billing's product details (4.x): parses the product JSON (productId,
// type, price, description). The stand-in BillingClient offers only details that a test passed to
// BillingClient.setSkuDetailsForTest.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
        if (json.optString("productId").isEmpty()) throw new IllegalArgumentException("no productId");
        if (json.optString("type").isEmpty()) throw new IllegalArgumentException("no type");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
