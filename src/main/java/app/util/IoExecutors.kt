package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Fixed-size executor pool for I/O work, sized by the number of available processors.
 */
object IoExecutors {
    /**
     * Pool size equals the processor count, so at most that many I/O tasks run at once.
     */
    private val cpuCount = Runtime.getRuntime().availableProcessors()

    val ioExecutor: Executor = Executors.newFixedThreadPool(cpuCount)

    /**
     * Posts commands to the main looper; only this object can use it.
     */
    private val mainExecutor: Executor = MainThreadExecutor()

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
