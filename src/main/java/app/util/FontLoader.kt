/*
 * Loads the bold typeface from the app's assets, creating a new Typeface on every call.
 */
package app.util

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    fun loadBoldTypeface(context: Context): Typeface =
        Typeface.createFromAsset(
            context.assets,
            "fonts/BalsamiqSans-Bold.ttf"
        )
}
