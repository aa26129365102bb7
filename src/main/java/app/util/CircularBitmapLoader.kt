/*
 * Reads a bitmap saved in app-private storage under "images_" plus its name with slashes removed,
 * and by default crops it into a circle with a thin white ring. loadFromStorage opens and decodes
 * the file, then hands the decoded bitmap to makeCircular. Every failure, including running out of
 * memory, is logged and yields null instead of throwing.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.selrivio.puzzle.numpuz.SelriVioApplication
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

object CircularBitmapLoader {

    /**
     * Draws an opaque circle, then draws the bitmap with SRC_IN so only pixels inside the circle
     * survive, then strokes a 2-pixel white ring on the same circle. For a 100x80 input the radius
     * is 40, the output is 104x84, the circle is centred at (52, 42) and the bitmap is drawn at
     * offset (2, 2).
     */
    private fun makeCircular(bitmap: Bitmap): Bitmap? {
        val inWidth = bitmap.width
        val inHeight = bitmap.height
        val radius = java.lang.Float.min(
            (inWidth / 2).toFloat(),
            (inHeight / 2).toFloat()
        )
        val padding = 2.0f
        // 2 * 2 adds 4 pixels to each dimension, leaving room for the 2-pixel offset of the bitmap
        // and circle.
        val outWidth = inWidth + padding.toInt() * padding.toInt()
        val outHeight = inHeight + padding.toInt() * padding.toInt()
        val output =
            Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_4444)
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(output)
        // Clears the output to fully transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(
            (inWidth / 2f) + padding,
            (inHeight / 2f) + padding,
            radius,
            paint
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, padding, padding, paint)
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = padding
        canvas.drawCircle(
            (inWidth / 2f) + padding,
            (inHeight / 2f) + padding,
            radius,
            paint
        )
        return output
    }

    fun loadFromStorage(
        imageName: String?,
        circularBitmap: Boolean = true
    ): Bitmap? {
        // A null name returns null without touching storage.
        if (imageName == null) return null
        var b: Bitmap? = null
        val fileName =
            imageName.replace("/", "")
        val context = SelriVioApplication.instance.applicationContext
        val fullPath = "images_$fileName"
        try {
            val options = BitmapFactory.Options()
            options.inDither = false
            options.inPurgeable = true
            options.inInputShareable = true
            options.inMutable = true
            var fi: FileInputStream? = null
            try {
                fi = context.openFileInput(fullPath)
            } catch (fe: FileNotFoundException) {
                // A missing file is logged and leaves fi null, so the method returns null.
                ErrorLogger.logException(
                    ImageRepository::class.java.simpleName,
                    fe
                )
            }
            if (fi != null) {
                try {
                    val fd = fi.fd
                    b = BitmapFactory.decodeFileDescriptor(fd, null, options)
                    // Cropping is skipped when decoding fails, because makeCircular needs a real
                    // bitmap; pass circularBitmap = false to get the bitmap as stored.
                    if (b != null && circularBitmap) {
                        b = makeCircular(b)
                    }
                } catch (e: IOException) {
                    ErrorLogger.logException(
                        ImageRepository::class.java.simpleName,
                        e
                    )
                } finally {
                    // Closes the stream whether or not decoding succeeded.
                    try {
                        fi.close()
                    } catch (e: IOException) {
                        ErrorLogger.logException(
                            ImageRepository::class.java.simpleName,
                            e
                        )
                    }
                }
            }
        } catch (oe: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it is wrapped to fit
            // logException. If it is thrown while cropping, b still holds the uncropped bitmap,
            // and that bitmap is returned.
            ErrorLogger.logException(
                ImageRepository::class.java.simpleName,
                Exception(oe)
            )
        }
        return b
    }
}
