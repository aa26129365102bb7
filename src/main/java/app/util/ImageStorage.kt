/*
 * Writes bitmaps to app-private files named folder + "_" + name with slashes removed, and checks
 * whether such a file exists. The format follows the name's extension: PNG when the text after the
 * first dot ends with "png", otherwise JPEG.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import com.selrivio.puzzle.numpuz.SelriVioApplication
import java.io.File

object ImageStorage {
	
	@Suppress("unused", "UNUSED_PARAMETER")
	fun isImageCached(imageName: String?, folderName: String): Boolean {
		if (imageName == null) return false
		return try {
			val context =
				SelriVioApplication.instance.applicationContext
			val appPath = context.filesDir.path
			val fileName =
				imageName.replace("/", "")
			val fullPath = folderName + "_" + fileName
			val filePath = File(appPath, fullPath)
			filePath.exists()
		} catch (e: Exception) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
			false
		}
	}

	fun saveImage(
		image: Bitmap?,
		fullName: String,
		folderName: String
	) {
		val context: Context = SelriVioApplication.instance.applicationContext
		val name = if (fullName.contains("/")) fullName.replace("/", "") else fullName
		try {
			val fileName = folderName + "_" + name
			// A null image writes nothing, and MODE_PRIVATE replaces any existing file of that
			// name.
			if (context.filesDir != null && image != null) {
				val fo = context.openFileOutput(fileName, Context.MODE_PRIVATE)
				// The stream is closed even when compress throws; the error is then logged below.
				fo.use {
					// Takes everything after the first dot, so "a.b.png" gives "b.png". A name
					// with no dot yields the whole name, since indexOf returns -1. The quality
					// value of 70 only affects JPEG.
					val type =
						fileName.substring(fileName.indexOf(".") + 1)
					if (type.endsWith("png", ignoreCase = true)) {
						image.compress(
							CompressFormat.PNG,
							70,
							fo
						)
					} else {
						image.compress(
							CompressFormat.JPEG,
							70,
							fo
						)
					}
				}
			}
		} catch (e: Exception) {
			ErrorLogger.logException(ImageRepository::class.java.simpleName, e)
		}
	}
}
