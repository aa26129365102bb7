// Stand-in for Google Play Billing's acknowledgement listener (4.x), called (posted) by the
// stand-in BillingClient with ITEM_NOT_OWNED.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
