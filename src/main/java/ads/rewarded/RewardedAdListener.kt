package ads.rewarded

/**
 * Told about the loads and shows of a [RewardedAds].
 */
interface RewardedAdListener {
    /**
     * Comes from the show's reward callback, apart from onAdDismissed.
     */
    fun onRewarded()
    fun onAdDismissed()
    fun onAdLoaded()
    fun onLoadFailed()
    /**
     * Also called when show() finds no loaded ad.
     */
    fun onShowFailed()
}
