/*
 * Launches the app's launcher activity under Robolectric, lets queued main-looper work run, then
 * reports the screen. The activity class comes from the launch intent and is loaded by reflection.
 * Its decor view is drawn into a bitmap saved as PNG, and printTexts walks that same view tree.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would, under Robolectric: the application class and the
 * MAIN/LAUNCHER activity from the manifest. Writes the screen to target/start-screen.png and
 * prints the texts shown. Run by `mvn -Pstart test`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null when the manifest has no MAIN/LAUNCHER activity, so the !! fails the test there.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup() drives the lifecycle through resume and makes the window visible, so the decor
        // view is laid out.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Advances the paused main looper two seconds, running tasks posted or delayed within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Started ${app.javaClass.name} and ${launcher.name}; screen: ${png.absolutePath}")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
            println("  $id: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
