package com.selrivio.puzzle.numpuz

import android.os.Looper
import android.widget.TextView
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensHomeWithHintBalance() {
        TestState.reset()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SelriVioApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // A first launch holds the day's reward: one hint.
        val balance = home.findViewById<TextView>(R.id.tvRewardPoints)
        assertTrue(balance.isShown)
        assertEquals("1", balance.text.toString())
    }
}
