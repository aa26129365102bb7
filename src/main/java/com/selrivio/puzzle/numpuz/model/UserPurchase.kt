/*
 * One purchase record with its token, state, acknowledgement and renewal flags, mapped through
 * Firestore annotations.
 */
package com.selrivio.puzzle.numpuz.model

import com.google.firebase.firestore.Exclude

class UserPurchase constructor(
    var skuId: String,
    var orderId: String,
    var userId: String?,
    var purchaseToken: String,
    var purchaseTime: Long,
    var purchaseState: Int,
    var isAcknowledged: Boolean,
    var autoRenewing: Boolean,
    var productUnit: Long,
    @Exclude
    var upSyncPending: Boolean
) {
    /**
     * No-argument constructor with empty defaults, which Firestore needs to build instances when
     * reading documents.
     */
    constructor() : this("", "", null, "", 0, 0, false, false, 0L, false)
}
