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
        }.let { stacktraceRecovery ->
            // With debug on, the stacktrace recovery property decides, and it defaults to true.
            if (stacktraceRecovery) {
                getBoolean("kotlinx.coroutines.stacktrace.recovery", true)
            } else false
        }

private val COROUTINE_ID = AtomicLong(0)
