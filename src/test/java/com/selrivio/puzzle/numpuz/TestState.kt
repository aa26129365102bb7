package com.selrivio.puzzle.numpuz

import ads.AdManager
import app.purchase.dao.AppDatabase
import com.android.billingclient.api.BillingClient
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import remoteconfig.RemoteConfigHelper

/**
 * Robolectric gives each test a new application but keeps static fields, so the process-wide
 * singletons a real process would start without are cleared before each test (the application
 * is already created by then, so its remote-config start is run again).
 */
object TestState {
    /**
     * Last, so it starts from the state cleared above, not from what the previous test left.
     */
    fun reset() {
        clear(AppDatabase::class.java, "instance")
        clear(RemoteConfigHelper::class.java, "firebaseRemoteConfig")
        clear(AdManager::class.java, "instance")
        clear(FirebaseRemoteConfig::class.java, "instance")
        clear(FirebaseFirestore::class.java, "instance")
        clear(FirebaseDatabase::class.java, "instance")
        FirebaseRemoteConfig.setRemoteValuesForTest(null)
        BillingClient.resetSkuDetailsForTest()
        RemoteConfigHelper.fetchRemoteConfig()
    }

    private fun clear(owner: Class<*>, field: String) {
        // Static fields only, hence the null receiver; a renamed field makes reset throw
        // NoSuchFieldException.
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
