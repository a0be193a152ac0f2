package com.syvivex.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the app's background work (camera, encoding, saving, Room) has answered. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("timed out", condition())
}

/** A picture of the QR code of [text], as a device's screen or camera would show it. */
fun qrBitmap(text: String, size: Int = 300): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
