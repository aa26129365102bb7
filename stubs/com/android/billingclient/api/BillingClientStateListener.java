// Stand-in for Google Play Billing's connection listener (4.x): the stand-in BillingClient posts
// onBillingSetupFinished(OK); it never disconnects.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
