package setup

import com.selrivio.puzzle.numpuz.SelriVioApplication

/**
 * Publishes the application through SelriVioApplication.instance, so code that runs before
 * onCreate can already read preferences and resources through it.
 */
object ContextInstaller {
    fun install(app: SelriVioApplication) {
        // Must run before anything reads instance, such as a NativeAdManager being created.
        SelriVioApplication.instance = app
    }
}
