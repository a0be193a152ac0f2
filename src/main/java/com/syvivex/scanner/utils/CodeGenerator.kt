package com.syvivex.scanner.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Encodes a text as a QR bitmap off the main thread and hands it to the listener on the main
 * thread; the bitmap is null when the text can't be encoded.
 */
class CodeGenerator {

    interface ResultListener {
        fun onResult(bitmap: Bitmap?)
    }

    private var text: String? = null
    private var size = 512
    private var listener: ResultListener? = null

    /** The larger bitmap meant for a file. */
    fun toSave(): CodeGenerator {
        size = 1024
        return this
    }

    fun generateQRFor(text: String?): CodeGenerator {
        this.text = text
        return this
    }

    fun setResultListener(listener: ResultListener): CodeGenerator {
        this.listener = listener
        return this
    }

    fun execute() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val bitmap = try {
                encode(text!!)
            } catch (e: Exception) {
                null
            }
            handler.post { listener?.onResult(bitmap) }
        }.start()
    }

    private fun encode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
