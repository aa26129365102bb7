// Stand-in for Google Play Billing (4.x): there is no Play Store here, so the stand-in answers as
// for a user who has paid for nothing. startConnection posts OK; queryPurchases returns OK with no
// purchases; querySkuDetailsAsync posts OK with the details of the asked SKUs among those a test
// set through setSkuDetailsForTest (none by default); launchBillingFlow returns OK and then posts
// onPurchasesUpdated(USER_CANCELED, null), so a flow never ends in a purchase; acknowledgePurchase
// posts ITEM_NOT_OWNED. Calls made before the connection is set up answer SERVICE_UNAVAILABLE.
// Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product details the stand-in store offers; set only by tests. */
    private static final List<SkuDetails> offeredSkuDetails = new ArrayList<>();

    /** Test hook: the product details the stand-in store offers from now on (replacing any before). */
    public static void setSkuDetailsForTest(List<SkuDetails> skuDetails) {
        synchronized (offeredSkuDetails) {
            offeredSkuDetails.clear();
            if (skuDetails != null) offeredSkuDetails.addAll(skuDetails);
        }
    }

    /** Test hook: the stand-in store offers no product details again. */
    public static void resetSkuDetailsForTest() {
        setSkuDetailsForTest(null);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without enablePendingPurchases or a listener, where Play Billing 4.x throws
         * IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new UnpaidBillingClient(listener);
        }
    }

    /** The stand-in store's client, as described at the top of this file. */
    private static final class UnpaidBillingClient extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;
        private volatile boolean connected;

        UnpaidBillingClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        private static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        private static BillingResult notConnected() {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            if (listener == null) throw new NullPointerException("listener");
            post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    listener.onBillingSetupFinished(result(BillingResponseCode.OK));
                }
            });
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!connected) return new Purchase.PurchasesResult(notConnected(), null);
            List<Purchase> none = new ArrayList<>();
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), none);
        }

        @Override
        public void querySkuDetailsAsync(final SkuDetailsParams params,
                                         final SkuDetailsResponseListener listener) {
            if (params == null || listener == null) throw new NullPointerException("params or listener");
            if (!connected) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(notConnected(), null);
                    }
                });
                return;
            }
            final List<SkuDetails> found = new ArrayList<>();
            synchronized (offeredSkuDetails) {
                for (SkuDetails details : offeredSkuDetails) {
                    boolean asked = params.skusList.contains(details.getSku());
                    if (asked && params.skuType.equals(details.getType())) {
                        found.add(details);
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
                }
            });
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (activity == null || params == null) throw new NullPointerException("activity or params");
            if (!connected) return notConnected();
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            });
            return result(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                        final AcknowledgePurchaseResponseListener listener) {
            if (params == null || listener == null) throw new NullPointerException("params or listener");
            final BillingResult answer = connected
                    ? result(BillingResponseCode.ITEM_NOT_OWNED)
                    : notConnected();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAcknowledgePurchaseResponse(answer);
                }
            });
        }
    }
}
