/*
 * Provides two shared executors: an unbounded cached thread pool for background work, and one that
 * posts each Runnable to the main thread's Looper.
 */
package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors {
    val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()
    val mainExecutor: Executor = MainThreadExecutor()

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
