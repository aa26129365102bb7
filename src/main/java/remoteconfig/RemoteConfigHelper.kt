/*
 * Reads app settings from Firebase Remote Config and falls back to RemoteConfigDefaults.
 * fetchRemoteConfig registers those defaults and the fetch settings, then fetches and activates.
 * On success it caches the more-games images on a background executor. Scalar properties go
 * through getInt, getLong and getBoolean, while JSON-valued keys are parsed with Gson and yield
 * null or a fallback when they are empty or malformed. All readers share one lazily obtained
 * FirebaseRemoteConfig instance.
 */
package remoteconfig

import android.annotation.SuppressLint
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.MoreGameHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.util.AppExecutors
import app.util.ErrorLogger
import app.util.ImageRepository
import app.util.ImageStorage

object RemoteConfigHelper {

    /**
     * Filled on first use by getFirebaseRemoteConfig and reused by every reader afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    val canShowAdaptiveBannerAd: Boolean
        get() = getBoolean("can_show_adaptive_banner_ad")

    val inAppUpdateRetryCount: Int
        get() = getInt("in_app_update_retry_count")

    @Suppress("MagicNumber")
    val inAppUpdateTargetedAppVersion: Int
        get() {
            // Because getInt replaces non-positive values with the default of 0, only a positive
            // remote version ever comes through.
            return getInt("in_app_update_targeted_app_version")
        }

    val dailyHintRewardPoints: Long
        get() = getLong("daily_hint_reward_points")

    val gamePlayVideoHintRewardPoints: Long
        get() = getLong("game_play_video_hint_reward_points")

    val homeVideoHintRewardPoints: Long
        get() = getLong("home_video_hint_reward_points")

    val maxHintRewardPoints: Long
        get() = getLong("max_hint_reward_points")

    val removeAdsPurchaseBonousHints: Long
        get() = getLong("remove_ads_purchase_bonus_hints")

    /**
     * Starts from five ones and indexes by difficultyLevel.id() - 1, so id 1 reads the first
     * entry; an id outside 1 to the list size throws.
     */
    fun getPuzzleCountForAd(difficultyLevel: DifficultyLevel): Int {
        val array = arrayOf(1, 1, 1, 1, 1)
        var countList: List<Int> = array.toList()
        try {
            val jsonList = getFirebaseRemoteConfig()!!.getValue("puzzle_count_for_ad_list").asString()
            if (jsonList.isNotEmpty()) {
                val gson = Gson()
                val listType = object : TypeToken<List<Int>>() {}.type
                val list = gson.fromJson<List<Int>?>(jsonList, listType)
                // A parsed list replaces the fallback only with five or more entries: "[2,2,3]" is
                // ignored, while "[1,2,3,4,5,6]" is used.
                if (list != null && list.size >= 5) {
                    countList = list
                }
            }
        } catch (e: Exception) {
            // Any exception from the non-null assertion or the parse is logged, and the fallback
            // of five ones is kept.
            ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
        }
        return countList[difficultyLevel.id() - 1]
    }

    /**
     * Returns null when the key is empty or its JSON cannot be parsed; Gson turns the JSON
     * object's string keys into Int keys.
     */
    val minSupportedAppVersionMap : Map<Int, Int>?
        get() {
            var versionMap: Map<Int, Int>? = null
            try {
                val minSupportedAppVersionMapString = getFirebaseRemoteConfig()!!.getValue("min_supported_app_version_map").asString()
                if (minSupportedAppVersionMapString.isNotEmpty()) {
                    val gson = Gson()
                    val mapType = object : TypeToken<Map<Int, Int>>() {

                    }.type
                    versionMap = gson.fromJson<Map<Int, Int>>(minSupportedAppVersionMapString, mapType)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
            }
            return versionMap
        }

    /**
     * Uses the same parse pattern for a map of MoreGameHolder; cacheMoreGameImages relies on it
     * returning null for an empty or invalid value.
     */
    val moreGames: Map<Int, MoreGameHolder>?
        get() {
            var gameMap: Map<Int, MoreGameHolder>? = null
            try {
                val moreGamesString = getFirebaseRemoteConfig()!!.getValue("more_games").asString()
                if (moreGamesString.isNotEmpty()) {
                    val gson = Gson()
                    val mapType = object : TypeToken<Map<Int, MoreGameHolder>>() {

                    }.type
                    gameMap = gson.fromJson<Map<Int, MoreGameHolder>>(moreGamesString, mapType)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
            }
            return gameMap
        }

    /**
     * Returns null when the value is empty or invalid, so callers must handle a missing order.
     */
    val moreGamesOrder: List<Int>?
        get() {
            var list: List<Int>? = null
            try {
                val moreGamesString = getFirebaseRemoteConfig()!!.getValue("more_games_order").asString()
                if (moreGamesString.isNotEmpty()) {
                    val gson = Gson()
                    val listType = object : TypeToken<List<Int>>() {

                    }.type
                    list = gson.fromJson<List<Int>>(moreGamesString, listType)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
            }
            return list
        }

    val refreshUserPurchaseCutoffDays: Int
        get() = getInt("refresh_user_purchase_cutoff_days")

    /**
     * Fetch config changes from server.
     */
    fun fetchRemoteConfig() {
        // Sets a minimum fetch interval of 28800 seconds, that is eight hours; fetches made within
        // that window are served from the client's cache.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(28800L)
                .build()

        val config = getFirebaseRemoteConfig()
        if (config != null) {
            // Registering the local defaults means getValue returns them for every key they list
            // until fetched values are activated.
            config.setDefaultsAsync(RemoteConfigDefaults.getAll())
            config.setConfigSettingsAsync(configSettings)
            config.fetchAndActivate().addOnCompleteListener { task -> onFetchComplete(task) }
        }
    }

    /**
     * Get FirebaseRemoteConfig instance
     *
     * @return FirebaseRemoteConfig
     */
    private fun getFirebaseRemoteConfig(): FirebaseRemoteConfig? {
        if (firebaseRemoteConfig == null) {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        }
        return firebaseRemoteConfig
    }

    private fun onFetchComplete(task: Task<*>) {
        // A failed fetch does nothing further; image prefetching runs only after a successful
        // fetch and activation.
        if (task.isSuccessful) {
            prefetchImages()
        }
    }

    private fun prefetchImages() {
        // Moves the cache checks and downloads off the thread that runs the completion listener.
        AppExecutors.backgroundExecutor.execute { cacheMoreGameImages() }
    }

    /**
     * Downloads the more-games images that are not cached yet.
     */
    private fun cacheMoreGameImages() {
        try {
            val moreGamesHolders = moreGames
            // Nothing is downloaded when moreGames is null or empty.
            if (moreGamesHolders != null && moreGamesHolders.isNotEmpty()) {
                for (moreGame in moreGamesHolders.values) {
                    val imageUrl = moreGame.url
                    if (imageUrl != null) {
                        // Skips images already stored under "images"; otherwise the URL is passed
                        // as both of the first two arguments to downloadImage.
                        if (!ImageStorage.isImageCached(imageUrl, "images")) {
                            ImageRepository.downloadImage(imageUrl, imageUrl, "images")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // One exception ends the loop, so the remaining games are not downloaded on this run.
            ErrorLogger.logException(RemoteConfigHelper::class.java.simpleName, e)
        }
    }

    /**
     * Returns boolean from RemoteConfig
     * If config not found gets a value from RemoteConfigDefaults
     */
    private fun getBoolean(key: String): Boolean {
        // Unlike getInt and getLong, this has no fallback for a false value: once the instance
        // exists, the remote value is returned as it is.
        val config = getFirebaseRemoteConfig()
        return if (config == null) {
            RemoteConfigDefaults.getBoolean(key)
        } else config.getValue(key).asBoolean()
    }

    /**
     * Returns integer from RemoteConfig
     * If config not found or the value is not positive gets a value from RemoteConfigDefaults
     */
    fun getInt(key: String): Int {
        // Reads the value as a long and truncates it to an Int; zero or negative falls back to the
        // default, so a remote retry count of 0 becomes 4.
        val config = getFirebaseRemoteConfig()
        return if (config == null) {
            RemoteConfigDefaults.getInt(key)
        } else config.getValue(key).asLong().toInt().takeIf {
            it > 0
        } ?: RemoteConfigDefaults.getInt(key)
    }

    /**
     * Returns long from RemoteConfig
     * If config not found or the value is not positive gets a value from RemoteConfigDefaults
     */
    private fun getLong(key: String): Long {
        // Keeps the full long without truncation; a remote max hint points value of 0 falls back
        // to the default of 2.
        val config = getFirebaseRemoteConfig()
        return if (config == null) {
            RemoteConfigDefaults.getLong(key)
        } else config.getValue(key).asLong().takeIf { it > 0 } ?:run {
            RemoteConfigDefaults.getLong(key)
        }
    }
}
