/*
 * Gives the home-screen tests their shared helpers. launch() opens HomeActivity through the
 * package's own launch intent and then drains the main looper, so work the screen posts while
 * starting has run before any assertion. row() builds purchase records, and IconServer serves icon
 * bytes over local HTTP. fetchIcons() runs the app's config fetch and polls until the icons are on
 * disk. now() and daysAgo() give the timestamps that the tests write into preferences.
 */
package com.selrivio.puzzle.numpuz

import android.content.Intent
import android.os.Looper
import app.util.ImageRepository
import com.sun.net.httpserver.HttpServer
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigHelper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** Opens the home screen as the launcher does, and writes the stored values its rules read. */
object HomeDriver {
    /**
     * The cast throws if the test application is not a SelriVioApplication.
     */
    val app get() = RuntimeEnvironment.getApplication() as SelriVioApplication

    /**
     * The package manager's launch intent is the one the launcher fires; the !! throws if the
     * manifest declares no launcher activity.
     */
    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun launch(): HomeActivity {
        // setup() drives the activity through create, start and resume before it is returned.
        val home = Robolectric.buildActivity(HomeActivity::class.java, launchIntent()).setup().get()
        idle()
        return home
    }

    /**
     * Runs every task on the main looper that is already due; it does not move the clock forward.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * [pending] is the flag that getPendingSyncPurchases selects on, as the purchase tests show.
     * The token is derived from [order], so rows for different orders carry different tokens.
     */
    fun row(state: Int, acknowledged: Boolean, units: Long, pending: Boolean,
            sku: String = "remove_ads", order: String = "GPA.1") =
        UserPurchase(sku, order, null, "token-$order", 1000L, state, acknowledged, false, units, pending)

    /** Runs the config fetch the app starts with, and waits until it has downloaded the icons at [urls]. */
    fun fetchIcons(vararg urls: String) {
        RemoteConfigHelper.fetchRemoteConfig()
        // The fetch downloads in the background, so this polls until every URL in [urls] is
        // reported saved.
        GameDriver.waitUntil { urls.all { ImageRepository.isImageSaved(it) } }
    }

    /** An HTTP server on 127.0.0.1 that answers a small PNG for the names in [icons], 404 for others. */
    class IconServer : AutoCloseable {
        /**
         * A concurrent set, because the server's handler thread reads it while the test thread
         * adds names.
         */
        val icons: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /**
         * One 4x4 image is encoded once, and every found name gets these same bytes.
         */
        private val png = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", it)
        }.toByteArray()
        /**
         * Port 0 lets the system pick a free port, which url() reads back; the server starts as
         * soon as it is built.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val found = exchange.requestURI.path.removePrefix("/") in icons
                // A length of -1 tells HttpServer there is no body; the body stream is closed in
                // both branches, so each exchange ends.
                exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
                exchange.responseBody.use { if (found) it.write(png) }
            }
            start()
        }

        fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

        override fun close() = server.stop(0)
    }

    fun now() = Calendar.getInstance().timeInMillis

    /**
     * Subtracts calendar days and keeps the time of day, so daysAgo(1) is this same clock time
     * yesterday.
     */
    fun daysAgo(days: Int): Long =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.timeInMillis
}
