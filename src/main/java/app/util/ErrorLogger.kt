/*
 * Sends exceptions to Crashlytics and logcat; logMessage accepts messages but does nothing with
 * them.
 */
package app.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ErrorLogger {

	fun logException(tag: String, e: Exception) {
		FirebaseCrashlytics.getInstance().recordException(e)
		Log.e(tag, "", e)
	}

	@Suppress("UNUSED_PARAMETER")
	fun logMessage(tag: String?, msg: String) {
    }
}
