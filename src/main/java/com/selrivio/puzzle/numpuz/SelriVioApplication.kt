/*
 * Application subclass that publishes itself through a static field, starts the Google Mobile Ads
 * SDK, calls ContextInstaller.install both when the base context is attached and again in
 * onCreate, then runs RemoteConfigHelper.fetchRemoteConfig and SoundManager.loadSounds. It also
 * keeps a streak of consecutive play days in two PrefDao entries, a last-play timestamp and a day
 * counter, which checkDayCount reads and rewrites on every process start.
 */
package com.selrivio.puzzle.numpuz

import android.app.Application
import android.content.Context
import app.purchase.dao.PrefDao
import app.util.DateUtils
import app.util.SoundManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import java.util.Calendar
import remoteconfig.RemoteConfigHelper
import setup.ContextInstaller

class SelriVioApplication : Application() {

    companion object {
        lateinit var instance: SelriVioApplication
        private fun onMobileAdsInitialized(initializationStatus: InitializationStatus) {
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextInstaller.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned at the top of onCreate; BoardType and DifficultyLevel read preferences and
        // resources through this field, and reading it before assignment throws
        // UninitializedPropertyAccessException.
        instance = this
        MobileAds.initialize(
            this
        ) { initializationStatus ->
            onMobileAdsInitialized(
                initializationStatus
            )
        }

        ContextInstaller.install(this)
        RemoteConfigHelper.fetchRemoteConfig()
        checkDayCount()

        SoundManager.loadSounds()
    }

    private fun checkDayCount() {
        val lastPlayDateMillis =
            PrefDao.getLong(applicationContext, "PREF_USER_LAST_PLAY_DATE")

        // A stored 0 is taken as no earlier launch, so the streak starts at 1 with now as the last
        // play date.
        if (lastPlayDateMillis == 0L) {
            PrefDao.putLong(
                applicationContext,
                "PREF_USER_LAST_PLAY_DATE",
                Calendar.getInstance().timeInMillis
            )
            PrefDao.putInt(applicationContext, "PREF_USER_PLAY_DAYS_COUNT", 1)
        } else {
            val lastPlayCalendar = Calendar.getInstance().apply {
                timeInMillis = lastPlayDateMillis
            }
            val currentCalendar = Calendar.getInstance()

            var dayCount = PrefDao.getInt(applicationContext, "PREF_USER_PLAY_DAYS_COUNT", 0)
            val daysPassed = DateUtils.daysBetween(lastPlayCalendar, currentCalendar)

            if (daysPassed <= 0) {
                // No need to increase day count when days passed is equal or less than 0
                return
            }

            // Exactly one day since the last recorded date extends the streak and a longer gap
            // restarts it; e.g. count 4 with daysPassed 1 becomes 5, with daysPassed 3 becomes 1.
            // The timestamp is rewritten only on these paths, so repeat launches on the same day
            // keep the earlier one.
            if (daysPassed > 1) {
                dayCount = 1
            } else {
                dayCount++
            }
            PrefDao.putInt(applicationContext, "PREF_USER_PLAY_DAYS_COUNT", dayCount)
            PrefDao.putLong(
                applicationContext,
                "PREF_USER_LAST_PLAY_DATE",
                Calendar.getInstance().timeInMillis
            )
        }
    }
}
