package app.billing

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.purchase.dao.PurchaseDao
import app.util.ErrorLogger
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import remoteconfig.RemoteConfigHelper
import java.io.IOException

/**
 * Wraps BillingClient. It keeps a cache of signature-verified purchases and stores remove_ads
 * purchases through PurchaseDao.
 */
class BillingManager : PurchasesUpdatedListener {

    /**
     * A reference to BillingClient
     */
    private var billingClient: BillingClient? = null

    /**
     * Are we currently connected to the Play Store?
     */
    var isConnected = false

    /**
     * Cache of purchases.
     */
    private val purchases: MutableList<Purchase> = ArrayList()

    /**
     * Collection of purchase tokens that have already been scheduled for acknowledgement.
     */
    private var consumingTokens: MutableSet<String>? = null

    private val activity: Activity
    private val listener: BillingUpdatesListener

    val tag = "BillingManager"

    /**
     * Response code of the last billing setup.
     */
    var responseCode = UNSET_RESPONSE


    /**
     * Creates the [BillingClient] and connects it.
     *
     * @param activity activity hosting the purchase flow
     * @param listener listener to the purchases updates
     */
    constructor(activity: Activity, listener: BillingUpdatesListener) {
        this.activity = activity
        this.listener = listener

        // This instance receives purchase updates. Pending purchases must be enabled before the
        // client is built.
        billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases().setListener(this).build()

        // On a successful connection, notify readiness first, then load the purchases the user
        // already owns.
        startConnection {
            listener.onBillingReady()
            queryPurchases()
        }
    }
    private val publicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY"

    /**
     * Handle a callback that purchases were updated from the [BillingClient]
     */
    override fun onPurchasesUpdated(
            billingResult: BillingResult,
            updatedPurchases: List<Purchase>?
    ) {
        // Any other response code, or a null list, is ignored and the listener is not called.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && updatedPurchases != null) {
            for (purchase in updatedPurchases) {
                handlePurchase(purchase)
                // handlePurchase caches only verified purchases, so this check skips any purchase
                // that failed verification.
                if (!purchases.contains(purchase)) {
                    continue
                }
                val list: List<String> = purchase.skus
                // Only the first SKU of a purchase is checked.
                if (list[0] == "remove_ads")
                {
                    var userPurchase: UserPurchase
                    val prevPurchase = PurchaseDao.getPurchaseByOrderId(
                            purchase.orderId
                    )
                    // An existing record keeps its stored productUnit and upSyncPending, so
                    // re-querying never re-grants the bonus or resets sync. A new record gets its
                    // bonus hints from remote config, with sync pending set to false.
                    if (prevPurchase != null) {
                        userPurchase = UserPurchase(
                            purchase.skus[0],
                            purchase.orderId,
                            null,
                            purchase.purchaseToken,
                            purchase.purchaseTime,
                            purchase.purchaseState,
                            purchase.isAcknowledged,
                            purchase.isAutoRenewing,
                            prevPurchase.productUnit,
                            prevPurchase.upSyncPending
                        )
                    } else {
                        val productUnit = RemoteConfigHelper.removeAdsPurchaseBonousHints
                        userPurchase = UserPurchase(
                            purchase.skus[0],
                            purchase.orderId,
                            null,
                            purchase.purchaseToken,
                            purchase.purchaseTime,
                            purchase.purchaseState,
                            purchase.isAcknowledged,
                            purchase.isAutoRenewing,
                            productUnit,
                            false
                        )
                    }

                    PurchaseDao.insertPurchase(null, userPurchase)
                }
            }
            // The listener receives the whole cache, not just this batch.
            listener.onPurchasesQueried(purchases)
        }
    }

    /**
     * Handles the purchase
     *
     * Note: Notice that for each purchase, we check if signature is valid on the client.
     *
     * @param purchase Purchase to be handled
     */
    fun handlePurchase(purchase: Purchase) {
        //Verify the purchase.
        if (!verifyPurchase(purchase.originalJson, purchase.signature)) {
            return
        }
        purchases.add(purchase)
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    fun verifyPurchase(signedData: String, signature: String): Boolean {
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException(
                "Please update your app's public key at: "
                        + "BASE_64_ENCODED_PUBLIC_KEY"
            )
        }

        // An IOException counts as a failed verification. Other exceptions propagate to the
        // caller.
        return try {
            SignatureVerifier.verifyPurchase(publicKey, signedData, signature)
        } catch (e: IOException) {
            ErrorLogger.logMessage(tag,"Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * Handle a result from querying of user's purchases.
     *
     * @param result Result of the query.
     */
    fun processQueryResult(result: Purchase.PurchasesResult) {
        // On failure the existing cache is left as it is.
        if (billingClient == null || result.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        // First let's clear cache
        purchases.clear()

        val purchasesList = result.purchasesList

        // The query result is replayed through the update path, which re-adds only verified
        // purchases to the freshly cleared cache.
        onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                .setDebugMessage("").build(),
            purchasesList
        )
    }

    /**
     * Start a purchase flow
     */
    fun initiatePurchaseFlow(mSkuDetails: SkuDetails?, liveData: MutableLiveData<Boolean>)
    {
        // Runs once connected. mSkuDetails must be non-null or this throws.
        val runnable = Runnable {
            // Launch the billing flow
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetails!!)
                .build()
            billingClient!!.launchBillingFlow(
                activity, flowParams
            )
            liveData.postValue(true)
        }

        executeServiceRequest(runnable)
    }

    /**
     * Queries the user's in-app purchases
     */
    fun queryPurchases() {
        val runnable = Runnable {

            val prepurchases =
                    billingClient!!.queryPurchases(
                            BillingClient.SkuType.INAPP
                    )

            processQueryResult(prepurchases)
        }

        executeServiceRequest(runnable)
    }

    /**
     * Start a connection to a Play Store
     */
    fun startConnection(executeOnSuccess: Runnable?) {
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponseCode = billingResult.responseCode
                ErrorLogger.logMessage(tag,"Setup finished. Response code: $billingResponseCode")
                // The success runnable runs before responseCode is updated, so it still sees the
                // previous value.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    isConnected = true
                    // The runnable runs only on OK. After a failed setup it is dropped, not
                    // retried.
                    executeOnSuccess?.run()
                }
                responseCode = billingResponseCode
            }

            override fun onBillingServiceDisconnected() {
                // The next executeServiceRequest reconnects, because this flag is now false.
                isConnected = false
            }
        })
    }


    /**
     * Query for SKU details
     */
    fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String?, skuList: List<String>?,
        listener: SkuDetailsResponseListener
    ) {
        val runnable = Runnable {
            val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
            val skuDetailsParams = skuDetailsParamsBuilder.setSkusList(skuList!!).setType(skuType!!).build()
            billingClient!!.querySkuDetailsAsync(
                    skuDetailsParams
            ) { billingResult, skuDetailsList ->
                listener.onSkuDetailsResponse(
                    billingResult,
                    skuDetailsList
                )
            }
        }

        executeServiceRequest(runnable)
    }

    /**
     * Acknowledges the purchase with the given token, once per token
     */
    fun consumePurchase(purchaseToken: String) {
        // The token is recorded before the acknowledgement is sent and is never removed. A failed
        // acknowledgement is therefore not retried for that token by this instance.
        if (consumingTokens == null) consumingTokens = HashSet()
        else if (consumingTokens!!.contains(purchaseToken)) {
            ErrorLogger.logMessage(tag,"Token was already scheduled to be consumed - skipping...")
            return
        }
        consumingTokens!!.add(purchaseToken)

        // onBillingError receives every acknowledgement result, including success.
        val onConsumeListener = AcknowledgePurchaseResponseListener { billingResult ->
            listener.onBillingError(billingResult)
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken)
                .build()

        executeServiceRequest {
            billingClient!!.acknowledgePurchase(acknowledgePurchaseParams, onConsumeListener)
        }
    }

    /**
     * Runs the request right away when connected, otherwise connects first.
     */
    fun executeServiceRequest(runnable: Runnable) {
        // When connected, runs synchronously on the caller's thread. Otherwise it runs from the
        // setup callback, and only if setup succeeds.
        if (isConnected) {
            runnable.run()
        } else {
            startConnection(runnable)
        }
    }

    /**
     * Callback for billing state changes
     */
    interface BillingUpdatesListener {
        fun onBillingReady()
        fun onPurchasesQueried(purchases: List<Purchase?>?)
        fun onBillingError(billingResult: BillingResult?)
    }

    companion object {

        /**
         * -1 means no setup has finished yet.
         */
        val UNSET_RESPONSE = -1
    }
}
