// Stand-in for Google Play Billing's purchase-flow listener (4.x): the stand-in BillingClient
// calls it (posted) only with USER_CANCELED and no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
