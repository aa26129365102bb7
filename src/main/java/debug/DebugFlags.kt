package debug

import java.util.concurrent.atomic.AtomicLong
import props.getBoolean
import props.getProperty

// Debug mode settings, read from the `kotlinx.coroutines.debug` system property.

internal val DEBUG = false

/**
 * "auto" or an unset property falls back to DEBUG; "on" or an empty value enables recovery; any
 * other value fails at initialization.
 */
internal val STACK_TRACE_RECOVERY =
        when (val value = getProperty("kotlinx.coroutines.debug")) {
            "auto", null -> DEBUG
            "on", "" -> true
            "off" -> false
            else -> error("System property 'kotlinx.coroutines.debug' has unrecognized value '$value'")
        }.also { stacktraceRecovery ->
            if (stacktraceRecovery) {
                // The result of this read is discarded, so the value chosen above is kept.
                getBoolean("kotlinx.coroutines.stacktrace.recovery", true)
            }
        }

private val COROUTINE_ID = AtomicLong(0)
