/*
 * Checks whether an app has a launcher entry, and opens an app's store listing, preferring the
 * Play Store app and falling back to any handler of the web link.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object StoreLauncher {

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        // An installed app with no launchable activity also reports false.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        return launchIntent != null
    }

    fun openPlayStoreListing(context: Context, packageName: String?) {
        try {
            // A null packageName is inserted into the link as the text "null".
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dsortit%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                )
            )
            // Restricts the link to the Play Store app. If that cannot start, the catch retries
            // the same URL without the restriction.
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            try {
                ErrorLogger.logException(StoreLauncher::class.java.simpleName, e)
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dsortit%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                        )
                    )
                )
            } catch (inner: java.lang.Exception) {
                // If the fallback also fails, the error is only logged and nothing opens.
                ErrorLogger.logException(StoreLauncher::class.java.simpleName, inner)
            }
        }
    }
}
