package com.syvivex.scanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a QR bitmap as a PNG file into the public pictures directory off the main thread and
 * reports the file's path (null when writing failed) to the listener on the main thread.
 */
class SaveImage(private val text: String, private val bitmap: Bitmap) {

    fun interface SaveListener {
        fun onSaved(result: String?)
    }

    private var context: Context? = null
    private var toGallery = false
    private var listener: SaveListener? = null

    fun withContext(context: Context): SaveImage {
        this.context = context
        return this
    }

    /** With a context, the saved image is also made known to the gallery. */
    fun toGallery(toGallery: Boolean): SaveImage {
        this.toGallery = toGallery
        return this
    }

    fun setSaveListener(listener: SaveListener) {
        this.listener = listener
    }

    fun execute() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val path = try {
                val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QR Scanner")
                folder.mkdirs()
                val file = File(folder, "QR_${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                file.absolutePath
            } catch (e: Exception) {
                null
            }
            val context = context
            if (path != null && toGallery && context != null) {
                MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf("image/png"), null)
            }
            handler.post { listener?.onSaved(path) }
        }.start()
    }
}
