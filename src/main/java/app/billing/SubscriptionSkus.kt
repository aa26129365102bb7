package app.billing

import java.util.Arrays

object SubscriptionSkus {

    private val SKUS = arrayOf("remove_ads")

    fun getSkus(): List<String> = Arrays.asList(*SKUS)

    // Choose some default SKU for purchase
    fun getDefaultSkus(): List<String> {
        return listOf(
            SKUS[SKUS.size-1]
        )
    }

}
