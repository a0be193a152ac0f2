// Stand-in for ML Kit's InputImage (com.google.mlkit:barcode-scanning, whose decoder runs only in
// native libraries built for Android devices): it holds the picture that BarcodeScanner decodes.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)

        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("No image at $uri")
            return InputImage(bitmap)
        }
    }
}
