/*
 * Fetches images over HTTP, caches them in app-private files and reads them back, optionally
 * cropped to a circle with a themed ring, and also checks network state. downloadImage first tries
 * the stored copy. It then downloads and decodes the image, hands the bitmap to
 * ImageStorage.saveImage, and finally re-reads the file through CircularBitmapLoader.
 * loadImageFromStorage mirrors that reader but crops with makeCircularBitmap, whose padding, ring
 * colour and ring width come from resources. Errors are logged through ErrorLogger and turned into
 * null or false rather than thrown.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.selrivio.puzzle.numpuz.SelriVioApplication
import com.selrivio.puzzle.numpuz.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ImageRepository {

	/**
	 * This is a getter, so each access builds a new client with 60-second connect, read and write
	 * timeouts.
	 */
	private val client: OkHttpClient get() {
		val newClient = OkHttpClient.Builder()
		newClient.connectTimeout(60000, TimeUnit.MILLISECONDS)
		newClient.readTimeout(
			60000,
			TimeUnit.MILLISECONDS
		)
		newClient.writeTimeout(60000, TimeUnit.MILLISECONDS)
		return newClient.build()
	}

	/**
	 * Performs the same circle crop as CircularBitmapLoader but takes its sizes from resources:
	 * padding_1 on every side and a red_dark ring of padding_05 width. With 4px padding and a
	 * 100x80 input, the output is 108x88 and the radius-40 circle is centred at (54, 44). The
	 * output size truncates 2 * padding to whole pixels, while the drawing offsets keep the
	 * fraction.
	 */
	private fun makeCircularBitmap(bitmap: Bitmap): Bitmap {
		val padding = SelriVioApplication.instance.applicationContext.resources.getDimension(
			R.dimen.padding_1
		)
		val inWidth = bitmap.width
		val inHeight = bitmap.height
		val radius = java.lang.Float.min((inWidth / 2).toFloat(), (inHeight / 2).toFloat())
		val outWidth = inWidth + (2 * padding).toInt()
		val outHeight = inHeight + (2 * padding).toInt()
		val output =
			Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_4444)
		val paint = Paint()
		paint.isAntiAlias = true
		val canvas = Canvas(output)
		canvas.drawARGB(0, 0, 0, 0)
		paint.style = Paint.Style.FILL
		canvas.drawCircle(inWidth / 2f + padding, inHeight / 2f + padding, radius, paint)
		paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
		canvas.drawBitmap(bitmap, padding, padding, paint)
		paint.xfermode = null
		paint.style = Paint.Style.STROKE
		paint.color =
			SelriVioApplication.instance.applicationContext.resources.getColor(
				R.color.red_dark
			)
		paint.strokeWidth =
			SelriVioApplication.instance.applicationContext.resources.getDimension(
				R.dimen.padding_05
			)
		canvas.drawCircle(inWidth / 2f + padding, inHeight / 2f + padding, radius, paint)
		return output
	}

	@Suppress("unused", "UNUSED_PARAMETER")
	fun isImageSaved(imageName: String?): Boolean {
		// A null name counts as not saved; the check looks for filesDir/images_ followed by the
		// name without slashes.
		if (imageName == null) return false
		return try {
			val context =
				SelriVioApplication.instance.applicationContext
			val appPath = context.filesDir.path
			val fileName =
				imageName.replace("/", "")
			val fullPath = "images_$fileName"
			val filePath = File(appPath, fullPath)
			filePath.exists()
		} catch (e: Exception) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
			false
		}
	}

	fun downloadImage(
		link: String,
		imageName: String,
		subDirectoryName: String
	): Bitmap? {
		var response: Response? = null
		try {
			// The stored copy is looked up by the image name it is saved under.
			val b = CircularBitmapLoader.loadFromStorage(imageName)
			if (b != null) return b
			val httpUrl = Request.Builder().url(link).build()
			// execute() is synchronous, so downloadImage blocks and must be called off the main
			// thread.
			response = client.newCall(httpUrl).execute()
			// A null response counts as 404, and any code other than 200 skips decoding and
			// saving.
			if ((response?.code ?: 404) == 200) {
				val options = BitmapFactory.Options()
				options.inDither = false
				options.inPurgeable = true
				options.inInputShareable = true
				options.inMutable = true
				// A missing body throws here; the error is caught and logged below, and the method
				// still ends with the final storage read.
				val stream = response!!.body!!.byteStream()
				val bitmap = BitmapFactory.decodeStream(stream, null, options)
				// Saves under subDirectoryName + "_" + name, while the reads use the "images_"
				// prefix. The final read therefore finds the download only when subDirectoryName
				// is "images".
				ImageStorage.saveImage(
					bitmap,
					imageName,
					subDirectoryName
				)
			}
		} catch (e: Exception) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
		} finally {
			try {
				// Closes the body whether the download succeeded or failed, and also after the
				// early return of a stored copy; a null response is skipped.
				response?.body?.close()
			} catch (e: Exception) {
				ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
			}
		}
		// Returns the stored copy cropped to a circle, or null if nothing was saved or the file
		// cannot be decoded.
		return CircularBitmapLoader.loadFromStorage(imageName)
	}

	/**
	 * Reads filesDir/images_<name> the same way as CircularBitmapLoader.loadFromStorage; only the
	 * circle styling differs. Missing files, IO errors and out-of-memory errors are logged and
	 * give null. An out-of-memory error while cropping leaves the uncropped bitmap in b.
	 */
	fun loadImageFromStorage(imageName: String?, circularBitmap: Boolean): Bitmap? {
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
				ErrorLogger.logException(ImageRepository::class.java.simpleName, fe)
			}
			if (fi != null) {
				try {
					val fd = fi.fd
					b = BitmapFactory.decodeFileDescriptor(fd, null, options)
					if (circularBitmap && b != null) b = makeCircularBitmap(b)
				} catch (e: IOException) {
					ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
				} finally {
					try {
						fi.close()
					} catch (e: IOException) {
						ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
					}
				}
			}
		} catch (oe: OutOfMemoryError) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, Exception(oe))
		}
		return b
	}

	fun isNetworkAvailable(context: Context): Boolean {
		// Starts as true, so if the lookup throws, the method reports the network as available.
		var available = true
		try {
			val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val net = cm.activeNetworkInfo
			// Gives false when there is no active network or when it is connecting, suspended or
			// disconnected.
			available = net != null && net.state == NetworkInfo.State.CONNECTED
		} catch (e: Exception) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
		}
		return available
	}
}
