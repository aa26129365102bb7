/*
 * Drives whole home-screen jobs through the real activities and checks what the user would see,
 * what is stored and what is sent out. Each job is covered by one test, from app start and
 * play-day counting through settings, rewards, shop, purchase sync, rate and feedback, the start
 * popups, share, banner and back handling. Each test pins the default zone to UTC and resets
 * shared state first, so that calendar-day rules give the same answers on any machine. Remote
 * values and store details are set before the screen is built, because the screen reads them while
 * it starts.
 */
package com.selrivio.puzzle.numpuz

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.purchase.dao.PrefDao
import app.purchase.dao.PurchaseDao
import app.rewards.UserDataRepo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.puzzle.numpuz.GameDriver.tap
import com.selrivio.puzzle.numpuz.HomeDriver.app
import com.selrivio.puzzle.numpuz.HomeDriver.daysAgo
import com.selrivio.puzzle.numpuz.HomeDriver.idle
import com.selrivio.puzzle.numpuz.HomeDriver.launch
import com.selrivio.puzzle.numpuz.HomeDriver.launchIntent
import com.selrivio.puzzle.numpuz.HomeDriver.now
import com.selrivio.puzzle.numpuz.HomeDriver.row
import com.selrivio.puzzle.numpuz.HomeDriver.IconServer
import com.selrivio.puzzle.numpuz.HomeDriver.fetchIcons
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
import com.selrivio.puzzle.numpuz.view.activity.PuzzleGamePlayActivity
import com.selrivio.puzzle.numpuz.view.utils.DotsProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/** One test a home-screen job, run end to end through the real classes and the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * Holds the machine's zone so tearDown can restore it for the other tests in the same JVM.
     */
    private lateinit var zone: TimeZone

    @Before
    fun setUp() {
        zone = TimeZone.getDefault()
        // Day counts depend on where midnight falls, so every test counts days in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestState.reset()
        // Clears logged analytics events, so the banner check sees only this test's events.
        FirebaseAnalytics.clearLoggedEventsForTest()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
    }

    @Test
    fun startCountsPlayDaysAndStoresFirstOpen() {
        // A lambda, so each call reads the stored count again; it reads 0 if the count was never
        // written.
        val days = { PrefDao.getInt(app, "PREF_USER_PLAY_DAYS_COUNT", 0) }
        // Already 1 here, from the application start that the runner performed before the test.
        assertEquals(1, days())
        // Each app.onCreate() is a later start of the process: next day, same day, two days on.
        PrefDao.putLong(app, "PREF_USER_LAST_PLAY_DATE", daysAgo(1))
        // A last play date of yesterday makes the new start a consecutive day: the count goes from
        // 1 to 2.
        app.onCreate()
        assertEquals(2, days())
        // A second start on the same day leaves the count at 2.
        app.onCreate()
        assertEquals(2, days())
        PrefDao.putLong(app, "PREF_USER_LAST_PLAY_DATE", daysAgo(2))
        // A gap of two days breaks the run, so the count starts again at 1.
        app.onCreate()
        assertEquals(1, days())

        val before = now()
        launch()
        val firstOpen = PrefDao.getLong(app, "PREF_FIRST_APP_OPEN_TIME")
        // The first-open time is written during launch, so it must fall between the two clock
        // readings taken around it.
        assertTrue(firstOpen in before..now())
        assertFalse(PrefDao.getBooleanOrDefault(app, "PREF_IS_FIRST_APP_LAUNCH", true))
    }

    @Test
    fun settingsSoundTogglePersistsWithItsIconAndPrivacyOpensView() {
        val home = launch()
        // The third tab opens the settings popup that holds the sound toggle.
        tap(home.findViewById(R.id.tvTab3))
        val toggle = home.findViewById<ImageView>(R.id.ivSoundToggle)
        // The setting is ON at first, so the on icon shows.
        assertIcon(R.drawable.ic_audio_toggle_on, toggle)
        toggle.performClick()
        assertEquals(SettingStatus.OFF, UserDataRepo.loadSetting(home, SettingType.SOUND))
        assertIcon(R.drawable.icon_audio_toggle_off, toggle)

        home.findViewById<TextView>(R.id.tvPrivacyPolicy).performClick()
        // nextStartedActivity takes the intent the click started, so each one can be checked only
        // once.
        val privacy = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("http://www.studio.example/policy.html", privacy.dataString)

        // Back closes the popup; opening it again rebuilds the toggle from the stored setting
        // rather than from the old view.
        home.onBackPressed()
        GameDriver.idle()
        tap(home.findViewById(R.id.tvTab3))
        assertIcon(R.drawable.icon_audio_toggle_off, home.findViewById(R.id.ivSoundToggle))

        PrefDao.putBoolean(app, "PREF_IS_FIRST_GAME_HINT_SHOWN", true)
        val game = Robolectric.buildActivity(PuzzleGamePlayActivity::class.java).setup().get()
        idle()
        val sound = game.findViewById<ImageView>(R.id.ivSound)
        // The game screen reads the same stored setting, OFF since the toggle above, and shows the
        // mute icon; tapping it stores ON.
        assertIcon(R.drawable.ic_sound_mute, sound)
        tap(sound)
        assertEquals(SettingStatus.ON, UserDataRepo.loadSetting(game, SettingType.SOUND))
        assertIcon(R.drawable.ic_sound, sound)
    }

    @Test
    fun rewardsPopupCountsAndRewardedAdsAddConfiguredHints() {
        // Set before launch, because the popup reads these values while it is built.
        FirebaseRemoteConfig.setRemoteValuesForTest(
            mapOf("home_video_hint_reward_points" to "3", "game_play_video_hint_reward_points" to "2")
        )
        val home = launch()
        val balance = home.findViewById<TextView>(R.id.tvRewardPoints)
        // The balance of 1 is the daily hint granted when the app starts.
        assertEquals("1", balance.text.toString())

        tap(home.findViewById(R.id.clDiamondAndCoins))
        val popup = home.findViewById<FrameLayout>(R.id.popupView)
        val hint = home.getString(R.string.hint)
        // The daily line shows the single daily hint, and the video line shows the configured home
        // value of 3.
        assertEquals("+1 $hint", popup.findViewById<TextView>(R.id.tvDailyHintCount).text.toString())
        assertEquals("+3 $hint", popup.findViewById<TextView>(R.id.tvRewardHintCount).text.toString())
        // The next daily reward is a day after the one just granted.
        assertTrue(popup.findViewById<TextView>(R.id.tvRewardTimer).text.matches(Regex("23:5\\d:\\d\\d")))

        tap(popup.findViewById(R.id.tvWatchAdCTA))
        // The home reward adds the configured amount twice (see grantRewardPoints).
        assertEquals("7", balance.text.toString())
        // 7 is the daily 1 plus 3 added twice.
        assertEquals(7, UserDataRepo.getTotalHintPoints(home))

        // In the game, with no hints left, the hint icon offers the video and it adds its amount.
        PrefDao.putInt(app, "PREF_HINT_POINTS", 0)
        PrefDao.putBoolean(app, "PREF_IS_FIRST_GAME_HINT_SHOWN", true)
        BoardType.selectedBoard().setDisplayLevel(DifficultyLevel.HARD)
        val game = Robolectric.buildActivity(PuzzleGamePlayActivity::class.java).setup().get()
        GameDriver.idle(1000)
        tap(game.findViewById(R.id.ivHint))
        tap(game.findViewById(R.id.tvWatchCTA))
        // The game-play video adds its configured 2 once, from a balance of zero.
        assertEquals("2", game.findViewById<TextView>(R.id.tvHintCount).text.toString())
        assertEquals(2, UserDataRepo.getTotalHintPoints(game))
    }

    @Test
    fun shopSheetReportsMissingDetailsThenShowsPriceAndGrantsNoPurchase() {
        val home = launch()
        val popup = home.findViewById<FrameLayout>(R.id.popupView)
        // With no store details loaded, the sheet stays hidden and the purchase-error toast shows.
        tap(home.findViewById(R.id.ivShop))
        assertEquals(View.INVISIBLE, popup.visibility)
        assertEquals(home.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast())

        // Once the store returns details for remove_ads, the sheet fills its price and description
        // from them.
        BillingClient.setSkuDetailsForTest(listOf(SkuDetails(
            """{"productId":"remove_ads","type":"inapp","price":"$1.99","description":"No ads, ever"}"""
        )))
        tap(home.findViewById(R.id.ivShop))
        assertEquals("$1.99", popup.findViewById<TextView>(R.id.tvProPrice).text.toString())
        assertEquals("No ads, ever", popup.findViewById<TextView>(R.id.tvProDescription).text.toString())
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.groupSubscribe).visibility)

        popup.findViewById<TextView>(R.id.tvPurchaseCta).performClick()
        // The loader is the last child the CTA adds to the popup; its dots are captured now
        // because idling removes the loader.
        val dots = (popup.getChildAt(popup.childCount - 1) as FrameLayout).getChildAt(0) as DotsProgressBar
        GameDriver.idle()
        // The purchase flow finishes without a purchase, so the popup is hidden again.
        assertEquals(View.INVISIBLE, popup.visibility)
        // The loader's dots stop once it is gone; while they run, each 300 ms tick moves the highlight.
        val dot = dots.activeDot
        GameDriver.idle(300)
        assertEquals(dot, dots.activeDot)
        // Nothing was bought: no purchase row is stored and the shop icon stays visible.
        assertTrue(PurchaseDao.getAllPurchases().isEmpty())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ivShop).visibility)
    }

    @Test
    fun purchaseRowsRemoveAdsAddBonusUnitsAndSyncWithFirestore() {
        val remote = FirebaseFirestore.getInstance().collection("user_purchase")
        // The remote copy of order GPA.1 holds 3 units and the local copy holds 2; both are owned
        // and acknowledged.
        remote.document("GPA.1").set(row(state = 1, acknowledged = true, units = 3, pending = false))
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 2, pending = false))

        // The controller is kept so the test can pause and resume the same activity later.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, launchIntent()).setup()
        idle()
        val home = controller.get()
        // An owned remove_ads row hides the shop, the banner and the watch-ad entry.
        assertEquals(View.GONE, home.findViewById<View>(R.id.ivShop).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.bannerAdContainer).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.clWatchAd).visibility)
        // The daily hint plus the two purchased units.
        assertEquals("3", home.findViewById<TextView>(R.id.tvRewardPoints).text.toString())

        // Down-sync kept the lower local count and marked it; the next resume pushes it up.
        assertTrue(PurchaseDao.getPurchaseByOrderId("GPA.1")!!.upSyncPending)
        // Resuming runs the up-sync, which writes the flagged local count of 2 to the remote
        // document.
        controller.pause().resume()
        idle()
        // single() also checks that the up-sync overwrote order GPA.1's document instead of adding
        // a second one.
        val pushed = remote.get().result.documents.single().toObject(UserPurchase::class.java)!!
        assertEquals(2L, pushed.productUnit)
        assertFalse(PurchaseDao.getPurchaseByOrderId("GPA.1")!!.upSyncPending)
    }

    @Test
    fun ratePopupOpensStoreAndFeedbackIsStored() {
        // Two play days are enough for the rate popup to show by itself at launch.
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        val home = launch()
        val popup = home.findViewById<FrameLayout>(R.id.popupView)
        assertNotNull(popup.findViewById(R.id.cvRateCard))

        tap(popup.findViewById(R.id.tvRateUsCTA))
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("com.android.vending", store.`package`)
        // The store link carries this package's id and then further query parameters, so only its
        // start is compared.
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/details?id=${app.packageName}&"))
        assertEquals(View.INVISIBLE, popup.visibility)

        tap(home.findViewById(R.id.ivRateUs))
        tap(popup.findViewById(R.id.tvFeedbackUsCTA))
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.clFeedbackContent).visibility)
        // Sending with an empty text only shows a toast and keeps the popup open.
        tap(popup.findViewById(R.id.tvFeedbackCTA))
        assertEquals(home.getString(R.string.input_your_feedback), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, popup.visibility)

        popup.findViewById<EditText>(R.id.etFeedback).setText("Lovely puzzles")
        tap(popup.findViewById(R.id.tvFeedbackCTA))
        assertEquals(View.INVISIBLE, popup.visibility)
        val feedback = FirebaseDatabase.getInstance().getReference("feedback_data")
        // The feedback write completes asynchronously, so this polls until something is stored
        // under feedback_data.
        GameDriver.waitUntil { feedback.get().result.value != null }
        val stored = feedback.get().result.value
        // The stored value is a map of one generated key to the entry, and single() checks that
        // exactly one entry was written.
        val entry = (stored as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Lovely puzzles", entry["feedback"])
    }

    @Test
    fun startPopupsFollowScheduleAndRemoteConfig() {
        // Past the first-open delays, not yet a second play day: nothing is due with defaults.
        PrefDao.putBoolean(app, "PREF_IS_FIRST_APP_LAUNCH", false)
        // Ten minutes since first open and a single play day: with no remote values, launch shows
        // no popup.
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", now() - 10 * 60 * 1000)
        var home = launch()
        var popup = home.findViewById<FrameLayout>(R.id.popupView)
        assertEquals(View.INVISIBLE, popup.visibility)
        tap(home.findViewById(R.id.tvTab3))
        // The settings tab shows its own popup, with no app-update section under the default
        // version map.
        assertNull(popup.findViewById(R.id.clAppUpdateRoot))
        assertNotNull(popup.findViewById(R.id.clSettingsPopupRoot))

        // Values set through the config stand-in show the more-games and app-update popups; the
        // config fetch downloads the more-games icon from a server on this machine.
        IconServer().use { server ->
            server.icons += "other.png"
            val icon = server.url("other.png")
            FirebaseRemoteConfig.setRemoteValuesForTest(mapOf(
                "more_games" to """{"7":{"id":7,"url":"$icon","packageName":"com.example.other","title":"Other","cta":"Get"}}""",
                "more_games_order" to "[7]",
                "min_supported_app_version_map" to """{"1":14}"""
            ))
            fetchIcons(icon)
        }
        // A fresh launch picks up the fetched values and shows the more-games popup with the
        // downloaded icon.
        home = launch()
        popup = home.findViewById(R.id.popupView)
        assertEquals("Other", popup.findViewById<TextView>(R.id.tvMoreGamesTitle).text.toString())
        assertNotNull(popup.findViewById<ImageView>(R.id.ivMoreGamesIcon).drawable)
        tap(home.findViewById(R.id.tvTab3))
        // With the new version map, the settings popup now includes the app-update section.
        assertNotNull(popup.findViewById(R.id.clAppUpdateRoot))

        // A second play day after the first-open delay brings the remove-ads offer, whose CTA
        // opens the purchase prompt (here closed again, as the store offers no details).
        FirebaseRemoteConfig.setRemoteValuesForTest(null)
        // One hour since first open, with two play days, qualifies for the remove-ads offer.
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", now() - 60 * 60 * 1000)
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        home = launch()
        popup = home.findViewById(R.id.popupView)
        assertNotNull(popup.findViewById(R.id.clRemoveAdsRoot))
        tap(popup.findViewById(R.id.tvRemoveAdsCTA))
        // The store has no details, so the purchase prompt ends with the purchase-error toast.
        assertEquals(home.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareMoreGamesBackAndBanner() {
        val home = launch()
        val banner = home.findViewById<FrameLayout>(R.id.bannerAdContainer)
        // The banner container's first child is the ad view, and its load is logged as an
        // analytics event.
        assertTrue(banner.getChildAt(0) is AdView)
        assertTrue(FirebaseAnalytics.getLoggedEventsForTest().any { it.name == "AM_BannerAdLoaded" })

        tap(home.findViewById(R.id.ivShare))
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(home.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))

        // The fourth tab opens the developer's store page instead of a popup.
        tap(home.findViewById(R.id.tvTab4))
        val moreGames = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreGames.action)
        assertTrue(moreGames.dataString!!.startsWith("https://play.google.com/store/apps/dev?id="))

        tap(home.findViewById(R.id.tvTab3))
        // The first back press closes the open settings popup, the second only warns with a toast,
        // and the third finishes the activity.
        home.onBackPressed()
        GameDriver.idle()
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.popupView).visibility)
        home.onBackPressed()
        assertEquals(home.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /**
     * Compares the resource id that the shown drawable was created from, since drawable objects
     * cannot be compared directly.
     */
    private fun assertIcon(expected: Int, view: ImageView) {
        assertEquals(expected, shadowOf(view.drawable).createdFromResId)
    }
}
