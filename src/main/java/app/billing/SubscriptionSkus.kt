package app.billing

import java.util.Arrays

object SubscriptionSkus {

    private val SKUS = arrayOf("remove_ads")

    val skus: List<String> get() = Arrays.asList(*SKUS)

    // Choose some default SKU for purchase
    fun defaultSkus(): List<String> {
        return listOf(
            SKUS[SKUS.size-1]
        )
    }

}
