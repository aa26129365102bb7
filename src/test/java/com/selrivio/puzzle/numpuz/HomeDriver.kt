package com.selrivio.puzzle.numpuz

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** Opens the home screen as the launcher does, and writes the stored values its rules read. */
object HomeDriver {
    val app get() = RuntimeEnvironment.getApplication() as SelriVioApplication

    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun launch(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, launchIntent()).setup().get()
        idle()
        return home
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun row(state: Int, acknowledged: Boolean, units: Long, pending: Boolean,
            sku: String = "remove_ads", order: String = "GPA.1") =
        UserPurchase(sku, order, null, "token-$order", 1000L, state, acknowledged, false, units, pending)

    /** Stores an icon where ImageRepository keeps the image downloaded from [url]. */
    fun saveIcon(url: String) {
        val out = File(app.filesDir, "images_" + url.replace("/", ""))
        out.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun now() = Calendar.getInstance().timeInMillis

    fun daysAgo(days: Int): Long =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -days) }.timeInMillis
}
