/*
 * Checks the rules beneath the home-screen jobs, each against the real helper objects with values
 * written directly into preferences, the purchase store and the remote values. The rules are
 * calendar-day counting, the daily hint grant, purchase queries and hint spending, down-sync and
 * up-sync, the resume-time purchase queries, parsing of remote values, the start-popup schedules,
 * icon caching and the popup hide animation. Schedules are driven by writing past timestamps with
 * daysAgo() or now() minus minutes, then calling the popup's show function and reading its Boolean
 * result. The default zone is pinned to UTC around each test so that the day boundaries are fixed.
 */
package com.selrivio.puzzle.numpuz

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.popup.PopupHelper
import app.purchase.dao.PrefDao
import app.purchase.dao.PurchaseDao
import app.rewards.UserDataRepo
import app.util.DateUtils
import app.util.ImageRepository
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.puzzle.numpuz.HomeDriver.app
import com.selrivio.puzzle.numpuz.HomeDriver.daysAgo
import com.selrivio.puzzle.numpuz.HomeDriver.idle
import com.selrivio.puzzle.numpuz.HomeDriver.launch
import com.selrivio.puzzle.numpuz.HomeDriver.launchIntent
import com.selrivio.puzzle.numpuz.HomeDriver.now
import com.selrivio.puzzle.numpuz.HomeDriver.row
import com.selrivio.puzzle.numpuz.HomeDriver.IconServer
import com.selrivio.puzzle.numpuz.HomeDriver.fetchIcons
import com.selrivio.puzzle.numpuz.model.AppUpdateSection
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.Callback
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.SyncCallback
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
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
import remoteconfig.RemoteConfigHelper
import java.util.Calendar
import java.util.TimeZone

/** The rules the home-screen jobs rest on: dates, purchases, sync, remote config, popup schedule. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    /**
     * Holds the machine's zone so tearDown can restore it after the UTC and New York changes.
     */
    private lateinit var zone: TimeZone
    /**
     * A no-op callback for the popup functions that require one; these tests read only their
     * Boolean result.
     */
    private val ignore = object : Callback {
        override fun call(vararg params: Any?) {}
    }

    @Before
    fun setUp() {
        zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        TestState.reset()
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
    }

    @Test
    fun daysBetweenCountsCalendarDaysAcrossMidnight() {
        val lateEvening = at(14, 23, 59)
        val afterMidnight = at(15, 0, 1)
        // The two times are two minutes apart but fall on different dates, so they count as 1 day;
        // swapping the order gives -1, so the sign is kept.
        assertEquals(1L, DateUtils.daysBetween(lateEvening, afterMidnight))
        assertEquals(-1L, DateUtils.daysBetween(afterMidnight, lateEvening))
        // Two times on the same date count 0 days, however far apart they are within that day.
        assertEquals(0L, DateUtils.daysBetween(afterMidnight, at(15, 23, 59)))
        // 71 hours, but three calendar days.
        assertEquals(3L, DateUtils.daysBetween(at(14, 8, 0), at(17, 7, 0)))
        // The callers' calendars keep their time of day.
        assertEquals(59, lateEvening.get(Calendar.MINUTE))
        // A span over the 23-hour day that daylight saving starts on still counts two days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertEquals(2L, DateUtils.daysBetween(at(7, 12, 0, Calendar.MARCH), at(9, 12, 0, Calendar.MARCH)))
    }

    @Test
    fun dailyRewardIsGrantedOnceADayAndOnlyBelowTheCap() {
        // The first grant of the day adds one free hint, and a second call on the same day adds
        // none.
        UserDataRepo.grantDailyRewardPoints(app)
        assertEquals(1, UserDataRepo.getHintPoints(app))
        UserDataRepo.grantDailyRewardPoints(app)
        assertEquals(1, UserDataRepo.getHintPoints(app))

        PrefDao.putLong(app, "PREF_REWARD_POINTS_ADD_TIME", daysAgo(1))
        // A grant time of yesterday allows today's grant, raising the points from 1 to 2.
        UserDataRepo.grantDailyRewardPoints(app)
        assertEquals(2, UserDataRepo.getHintPoints(app))

        // At the cap of 2 the day passes without a grant, and is not retried that day.
        PrefDao.putLong(app, "PREF_REWARD_POINTS_ADD_TIME", daysAgo(1))
        UserDataRepo.grantDailyRewardPoints(app)
        assertEquals(2, UserDataRepo.getHintPoints(app))
        // The skipped grant still stores today as the grant time, so daysBetween from it to now is
        // 0.
        val stored = DateUtils.calendarOf(PrefDao.getLong(app, "PREF_REWARD_POINTS_ADD_TIME"))
        assertEquals(0L, DateUtils.daysBetween(stored, Calendar.getInstance()))
    }

    @Test
    fun purchaseQueriesFollowStateAcknowledgementUnitsAndSyncFlag() {
        assertFalse(PurchaseDao.hasRemoveAdsPurchase())
        assertNull(PurchaseDao.findActivePurchase())
        assertEquals(0, PurchaseDao.getTotalProductUnits())

        // Pending and unacknowledged: ads are off and the units count, but it is not owned yet.
        PurchaseDao.insertPurchase(null, row(state = 2, acknowledged = false, units = 5, pending = true))
        // A pending, unacknowledged remove_ads row already turns ads off and counts its 5 units,
        // but hasPurchase does not count it as owned.
        assertTrue(PurchaseDao.hasRemoveAdsPurchase())
        assertFalse(PurchaseDao.hasPurchase("remove_ads"))
        assertEquals(5, PurchaseDao.getTotalProductUnits())
        assertEquals("GPA.1", PurchaseDao.findActivePurchase()!!.orderId)
        // The row is listed for sync because it was stored with the flag set.
        assertEquals(listOf("GPA.1"), PurchaseDao.getPendingSyncPurchases().map { it.orderId })

        // A second row for the same SKU replaces the first.
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 0, pending = false))
        // The same SKU and order replaces the row, so there is still one row; once owned and
        // acknowledged, findActivePurchase no longer returns it.
        assertEquals(1, PurchaseDao.getAllPurchases().size)
        assertTrue(PurchaseDao.hasPurchase("remove_ads"))
        assertEquals(0, PurchaseDao.getTotalProductUnits())
        assertNull(PurchaseDao.findActivePurchase())
        assertTrue(PurchaseDao.getPendingSyncPurchases().isEmpty())

        // Neither an unspecified state nor another SKU removes ads or adds units.
        PurchaseDao.insertPurchase(null, row(state = 0, acknowledged = true, units = 4, pending = false))
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 7, pending = false, sku = "other", order = "GPA.2"))
        assertFalse(PurchaseDao.hasRemoveAdsPurchase())
        assertFalse(PurchaseDao.hasPurchase("remove_ads"))
        // Units are counted only from a remove_ads row in state 1 or 2: the state-0 row's 4 and
        // the other SKU's 7 both count as 0.
        assertEquals(0, PurchaseDao.getTotalProductUnits())
        assertEquals("other", PurchaseDao.getPurchaseByOrderId("GPA.2")!!.skuId)
        assertNull(PurchaseDao.getPurchaseByOrderId("GPA.3"))
    }

    @Test
    fun hintsSpendFreePointsFirstThenPurchasedUnitsMarkedForSync() {
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 3, pending = false))
        PrefDao.putInt(app, "PREF_HINT_POINTS", 1)
        // 4 is the 1 free point plus the 3 purchased units.
        assertEquals(4, UserDataRepo.getTotalHintPoints(app))

        // The first hint spends the free point and leaves the purchased units at 3.
        UserDataRepo.useHint(app)
        assertEquals(0, UserDataRepo.getHintPoints(app))
        assertEquals(3L, PurchaseDao.getPurchaseByOrderId("GPA.1")!!.productUnit)

        // With no free points left, the hint takes a purchased unit (3 down to 2) and flags the
        // row for up-sync.
        UserDataRepo.useHint(app)
        val spent = PurchaseDao.getPurchaseByOrderId("GPA.1")!!
        assertEquals(2L, spent.productUnit)
        assertTrue(spent.upSyncPending)
        assertEquals(2, UserDataRepo.getTotalHintPoints(app))
    }

    @Test
    fun syncTakesTheLowerRemoteCountOnceAndThrottlesUpSync() {
        val remote = FirebaseFirestore.getInstance().collection("user_purchase")
        // The remote copy holds 3 units and the local copy holds 5.
        remote.document("GPA.1").set(row(state = 1, acknowledged = true, units = 3, pending = false))
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 5, pending = false))

        var outcome = ""
        val callback = object : SyncCallback {
            override fun success() { outcome = "success" }
            override fun failure() { outcome = "failure" }
        }
        UserDataRepo.downSyncPurchases(app, callback)
        idle()
        assertEquals("success", outcome)
        // The down-sync keeps the lower count, so the local row drops from 5 to 3.
        assertEquals(3L, PurchaseDao.getPurchaseByOrderId("GPA.1")!!.productUnit)

        // The down-sync runs once per install.
        remote.document("GPA.1").set(row(state = 1, acknowledged = true, units = 1, pending = false))
        // A second down-sync, even against a remote count of 1, leaves the local 3 in place.
        UserDataRepo.downSyncPurchases(app, null)
        idle()
        assertEquals(3L, PurchaseDao.getPurchaseByOrderId("GPA.1")!!.productUnit)

        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 2, pending = true))
        UserDataRepo.upSyncPurchases(null)
        // A flagged local row of 2 is pushed at once, so the remote count becomes 2.
        assertEquals(2L, remoteUnits())
        // Within the hour the next change stays local.
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 1, pending = true))
        UserDataRepo.upSyncPurchases(null)
        assertEquals(2L, remoteUnits())
        // The change to 1 is not pushed this time, and its row keeps the sync flag for a later
        // push.
        assertTrue(PurchaseDao.getPurchaseByOrderId("GPA.1")!!.upSyncPending)
    }

    @Test
    fun storePurchaseThatFailsSignatureCheckGrantsNothing() {
        val home = launch()
        val json = """{"orderId":"GPA.9","productId":"remove_ads","purchaseToken":"t9","purchaseTime":1,"purchaseState":0,"acknowledged":true}"""
        val ok = BillingResult.newBuilder().setResponseCode(0).setDebugMessage("").build()
        // The store reports success for a purchase whose signature does not verify, so no row is
        // stored and the shop stays visible.
        home.getBillingManager().onPurchasesUpdated(ok, listOf(Purchase(json, "c2lnbmF0dXJl")))
        idle()
        assertFalse(home.getBillingManager().verifyPurchase(json, "c2lnbmF0dXJl"))
        assertTrue(PurchaseDao.getAllPurchases().isEmpty())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ivShop).visibility)
    }

    @Test
    fun resumeAcknowledgesAndRequeriesPurchasesByStateAndCutoff() {
        // An owned but unacknowledged remove_ads row, plus a settled row for another SKU.
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = false, units = 0, pending = false))
        PurchaseDao.insertPurchase(null, row(state = 1, acknowledged = true, units = 0, pending = false, sku = "other", order = "GPA.2"))
        val controller = Robolectric.buildActivity(HomeActivity::class.java, launchIntent()).setup()
        idle()
        // Returns, in order, the purchase events logged by one pause and resume.
        val resumeEvents = {
            FirebaseAnalytics.clearLoggedEventsForTest()
            controller.pause().resume()
            idle()
            FirebaseAnalytics.getLoggedEventsForTest().map { it.name }.filter { it.startsWith("PURCHASE_") }
        }
        // A settled purchase is re-queried only when the last query is more than 2 days old.
        PrefDao.putLong(app, "PREF_LAST_PURCHASE_QUERY_TIME", daysAgo(2))
        // Two days since the last query only acknowledges the unacknowledged row.
        assertEquals(listOf("PURCHASE_ACKNOWLEDGE_STARTED"), resumeEvents())
        PrefDao.putLong(app, "PREF_LAST_PURCHASE_QUERY_TIME", daysAgo(3))
        // Three days since the last query also starts the timed re-query.
        assertEquals(listOf("PURCHASE_ACKNOWLEDGE_STARTED", "PURCHASE_TIMED_QUERY_STARTED"), resumeEvents())
        // The timed query stores today as its time, which is why the next resume does not start it
        // again.
        val queried = DateUtils.calendarOf(PrefDao.getLong(app, "PREF_LAST_PURCHASE_QUERY_TIME"))
        assertEquals(0L, DateUtils.daysBetween(queried, Calendar.getInstance()))

        PurchaseDao.insertPurchase(null, row(state = 2, acknowledged = false, units = 0, pending = false))
        // A pending row replaces GPA.1, so the resume starts the pending query; nothing is left to
        // acknowledge, and the query time is from today.
        assertEquals(listOf("PURCHASE_PENDING_QUERY_STARTED"), resumeEvents())
    }

    @Test
    fun remoteConfigParsesRemoteValuesAndFallsBackToDefaults() {
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf(
            "max_hint_reward_points" to "0",
            "home_video_hint_reward_points" to "5",
            "can_show_adaptive_banner_ad" to "false",
            "puzzle_count_for_ad_list" to "[2,3,4,5,6]",
            "min_supported_app_version_map" to """{"2":14,"1":9}""",
            "more_games" to "{not json",
            "more_games_order" to "[3,1]"
        ))
        // A remote 0 is not taken; the read value is 2, the same cap the daily-reward test relies
        // on.
        assertEquals(2L, RemoteConfigHelper.maxHintRewardPoints)
        assertEquals(5L, RemoteConfigHelper.homeVideoHintRewardPoints)
        assertFalse(RemoteConfigHelper.canShowAdaptiveBannerAd)
        // EASY reads the first entry of the list (2) and HARD reads the third (4).
        assertEquals(2, RemoteConfigHelper.getPuzzleCountForAd(DifficultyLevel.EASY))
        assertEquals(4, RemoteConfigHelper.getPuzzleCountForAd(DifficultyLevel.HARD))
        // The JSON keys are read as Int keys, and the order in the map does not matter.
        assertEquals(mapOf(2 to 14, 1 to 9), RemoteConfigHelper.minSupportedAppVersionMap)
        // Unparseable more_games JSON reads as null, not as an exception.
        assertNull(RemoteConfigHelper.moreGames)
        assertEquals(listOf(3, 1), RemoteConfigHelper.moreGamesOrder)

        // A short or malformed ad list falls back to one puzzle per ad.
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("puzzle_count_for_ad_list" to "[2,3]"))
        // A list of two entries has no entry for HARD, so the count falls back to 1.
        assertEquals(1, RemoteConfigHelper.getPuzzleCountForAd(DifficultyLevel.HARD))
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("puzzle_count_for_ad_list" to "oops"))
        assertEquals(1, RemoteConfigHelper.getPuzzleCountForAd(DifficultyLevel.HARD))

        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf(
            "more_games" to """{"3":{"id":3,"packageName":"com.example.three","title":"Three","titleV2":"Three+"}}"""
        ))
        assertEquals("Three+", RemoteConfigHelper.moreGames!![3]!!.titleV2)
        // Each call replaces all remote values, so the order set earlier is gone and reads as
        // null.
        assertNull(RemoteConfigHelper.moreGamesOrder)
    }

    @Test
    fun removeAdsPopupWaitsForFirstOpenDelayThreeDaysAndEngagement() {
        val home = launch()
        val root = home.findViewById<FrameLayout>(R.id.popupView)
        val show = { PopupHelper.showRemoveAdsPopup(home, root, ignore) }
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // The first-open time was written by the launch just now, so the first-open delay has not
        // passed.
        assertFalse(show())

        // Sixteen minutes since first open, with two play days, shows the popup and counts one
        // display.
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", now() - 16 * 60 * 1000)
        assertTrue(show())
        assertEquals(1, PrefDao.getInt(app, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0))
        // Two days since the last showing is too soon; three days allows it again.
        PrefDao.putLong(app, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", daysAgo(2))
        assertFalse(show())
        PrefDao.putLong(app, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", daysAgo(3))
        assertTrue(show())

        // One play day needs three wins instead.
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 1)
        PrefDao.putLong(app, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", daysAgo(3))
        assertFalse(show())
        repeat(3) { BoardType.selectedBoard().increaseWinCount() }
        assertTrue(show())

        // A pending remove_ads row counts as removing ads, so the popup no longer shows even when
        // otherwise due.
        PurchaseDao.insertPurchase(null, row(state = 2, acknowledged = false, units = 0, pending = false))
        PrefDao.putLong(app, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", daysAgo(3))
        assertFalse(show())
    }

    @Test
    fun ratePopupNeedsPlayDaysOrWinsAndWaitsLongerOnceRated() {
        val home = launch()
        val root = home.findViewById<FrameLayout>(R.id.popupView)
        val show = { PopupHelper.showRatePopup(home, root, ignore) }
        // No play days and no wins on a fresh install: not shown.
        assertFalse(show())
        // Wins must exceed the threshold of 3.
        repeat(3) { BoardType.selectedBoard().increaseWinCount() }
        assertFalse(show())
        BoardType.selectedBoard().increaseWinCount()
        assertTrue(show())

        // The popup needs three days between showings; after two successful showings the display
        // count is 2.
        PrefDao.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", daysAgo(2))
        assertFalse(show())
        PrefDao.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", daysAgo(3))
        assertTrue(show())
        assertEquals(2, PrefDao.getInt(app, "PREF_RATE_POPUP_DISPLAY_COUNT", 0))

        // Once feedback is given, the gap grows to eight days: seven is not enough.
        PrefDao.putBoolean(app, "PREF_FEEDBACK_GIVEN", true)
        PrefDao.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", daysAgo(7))
        assertFalse(show())
        PrefDao.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", daysAgo(8))
        assertTrue(show())

        // Once rated, even eight days is not enough, so the popup does not show.
        PrefDao.putBoolean(app, "PREF_ALREADY_RATED", true)
        PrefDao.putLong(app, "PREF_RATE_POPUP_SHOW_TIME", daysAgo(8))
        assertFalse(show())
    }

    @Test
    fun moreGamesPopupRotatesThroughGamesWithSavedIconsAfterItsDelays() {
        val home = launch()
        val root = home.findViewById<FrameLayout>(R.id.popupView)
        val show = { PopupHelper.showMoreGamesPopup(home, root, ignore) }
        // The server is closed only in the later use block, after the second icon has been
        // fetched.
        val server = IconServer()
        val seven = server.url("seven.png")
        val eight = server.url("eight.png")
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf(
            "more_games" to """{"7":{"id":7,"url":"$seven","packageName":"com.example.seven","title":"Seven"},""" +
                    """"8":{"id":8,"url":"$eight","packageName":"com.example.eight","title":"Eight"}}""",
            "more_games_order" to "[7,8]"
        ))
        // Only Eight's icon is served and saved at first.
        server.icons += "eight.png"
        fetchIcons(eight)
        // Not within 288 seconds of the first open.
        assertFalse(show())

        // Five minutes is 300 seconds, past the 288-second delay; Seven has no saved icon, so
        // Eight is shown.
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", now() - 5 * 60 * 1000)
        assertTrue(show())
        assertEquals("Eight", root.findViewById<TextView>(R.id.tvMoreGamesTitle).text.toString())
        // Six minutes between showings.
        assertFalse(show())

        // The turn wraps to the first game, which now has its icon too.
        server.icons += "seven.png"
        server.use { fetchIcons(seven) }
        // Seven minutes since the last showing passes the six-minute gap, and Seven now has its
        // icon.
        PrefDao.putLong(app, "MORE_GAMES_POPUP_SHOWN_TIME", now() - 7 * 60 * 1000)
        assertTrue(show())
        assertEquals("Seven", root.findViewById<TextView>(R.id.tvMoreGamesTitle).text.toString())
        // The stored index is 0, the position of game 7 in the order list [7,8].
        assertEquals(0, PrefDao.getInt(app, "MORE_GAMES_LAST_INDEX", -1))
    }

    @Test
    fun downloadedIconIsStoredUnderItsNameAndReadBackWithoutRefetching() {
        IconServer().use { server ->
            server.icons += "seven.png"
            // The first call downloads the icon and stores it under the name "seven.png" in the
            // "images" folder.
            assertNotNull(ImageRepository.downloadImage(server.url("seven.png"), "seven.png", "images"))
            server.icons.clear()
            // The server no longer serves the name, so a non-null result here shows the stored
            // copy was read instead.
            assertNotNull(ImageRepository.downloadImage(server.url("seven.png"), "seven.png", "images"))
        }
    }

    @Test
    fun appUpdatePopupShowsWhenItsSectionOrTheAppNeedsANewerVersion() {
        val home = launch()
        val root = home.findViewById<FrameLayout>(R.id.popupView)
        val show = { section: AppUpdateSection -> PopupHelper.showAppUpdatePopup(section, home, root) }
        // The default version map asks for no update in any section.
        assertFalse(show(AppUpdateSection.SINGLE_PLAYER))
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("min_supported_app_version_map" to """{"2":13}"""))
        // A value of 13 under key 2 does not show the popup for SINGLE_PLAYER, while 14 does.
        assertFalse(show(AppUpdateSection.SINGLE_PLAYER))
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("min_supported_app_version_map" to """{"2":14}"""))
        assertTrue(show(AppUpdateSection.SINGLE_PLAYER))
        // Key 2 affects only SINGLE_PLAYER; PROFILE shows the popup only when key 1 holds 14.
        assertFalse(show(AppUpdateSection.PROFILE))
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("min_supported_app_version_map" to """{"1":14}"""))
        assertTrue(show(AppUpdateSection.PROFILE))
    }

    @Test
    fun popupHideAnimationKeepsTheLoaderAddedAfterItAndEmptiesTheRootOtherwise() {
        val home = launch()
        val root = home.findViewById<FrameLayout>(R.id.popupView)
        for (loaderAdded in listOf(true, false)) {
            // Opens the rewards popup, which hidePopup then animates away.
            GameDriver.tap(home.findViewById(R.id.clDiamondAndCoins))
            PopupHelper.hidePopup(root, true)
            if (loaderAdded) {
                // As showRewardLoader does, straight after the Watch button's hidePopup().
                root.addView(home.layoutInflater.inflate(R.layout.reward_loader_view, root, false))
                root.visibility = View.VISIBLE
            }
            // 500 ms lets the hide animation end; it removes only the rewards popup, and when the
            // loader was added it leaves that loader and the visibility in place.
            GameDriver.idle(500)
            assertNull(root.findViewById<View>(R.id.clRewardPopupRoot))
            assertEquals(if (loaderAdded) 1 else 0, root.childCount)
            assertEquals(loaderAdded, root.findViewById<View>(R.id.progressRewardLoader) != null)
            assertEquals(if (loaderAdded) View.VISIBLE else View.INVISIBLE, root.visibility)
            // Empties the root so the next pass starts from the same state.
            root.removeAllViews()
        }
    }

    /**
     * single() throws unless exactly one remote purchase document exists.
     */
    private fun remoteUnits(): Long =
        FirebaseFirestore.getInstance().collection("user_purchase").get().result.documents.single()
            .toObject(UserPurchase::class.java)!!.productUnit

    /**
     * clear() zeroes every field, seconds and milliseconds included, so each value is exact to the
     * minute. The calendar takes the default zone at the moment of the call, which is how the
     * daylight-saving case uses New York time.
     */
    private fun at(day: Int, hour: Int, minute: Int, month: Int = Calendar.JANUARY): Calendar =
        Calendar.getInstance().apply { clear(); set(2026, month, day, hour, minute) }
}
