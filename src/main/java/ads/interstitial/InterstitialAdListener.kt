package ads.interstitial

/**
 * Told how a show of an [InterstitialAds] ended.
 */
interface InterstitialAdListener {
    /**
     * Runs when the shown ad closes; the screen acts on its result from here.
     */
    fun onAdDismissed()
    /**
     * Also called when show() finds no loaded ad, not only when the ad fails.
     */
    fun onShowFailed()
}
