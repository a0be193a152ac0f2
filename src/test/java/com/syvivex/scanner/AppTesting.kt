package com.syvivex.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraPreview
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertTrue
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment

/**
 * Lets time pass on the main looper until the app's background work (camera, encoding, saving,
 * Room, Picasso) has answered.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    assertTrue("timed out", condition())
}

/** The text that ZXing reads from [bitmap]. */
fun decode(bitmap: Bitmap): String {
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
}

/** Shows the bottom navigation's screen [id] and gives its fragment. */
fun show(main: MainActivity, id: Int): Fragment {
    val navView = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
    if (navView.selectedItemId != id) navView.selectedItemId = id
    shadowOf(Looper.getMainLooper()).idle()
    return (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.fragments.first()
}

/** A picture of the QR code of [text], as a device's screen or camera would show it. */
fun qrBitmap(text: String, size: Int = 300): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/**
 * Robolectric gives every test new storage but keeps static fields: the database singleton, the
 * view-model factory's application and FileProvider's cached roots would still point at an
 * earlier test's folders. It also puts the
 * public directories outside the external storage root; on a device they are inside it.
 */
fun freshStorage() {
    val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    ShadowEnvironment.setExternalStorageDirectory(pictures.parentFile!!.toPath())
    HistoryItemRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** The device's cameras: the back one has id 0, the front one id 1. */
fun installCameras() {
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
}

/** Waits for the scanner to open its camera; then the device's preview surface appears, which starts the preview. */
fun previewingCamera(scanner: ZXingScannerView): Camera {
    val wrapper = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
    waitUntil { wrapper.get(scanner) != null }
    val preview = (0 until scanner.childCount).map { scanner.getChildAt(it) }.filterIsInstance<CameraPreview>().single()
    preview.surfaceCreated(preview.holder)
    preview.showCameraPreview()
    return (wrapper.get(scanner) as CameraWrapper).mCamera
}

/** Shows the QR code of [text] to [camera] as one preview frame (NV21: the luminance plane, then the colour plane). */
fun showToCamera(camera: Camera, text: String) {
    val size = camera.parameters.previewSize
    val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val left = (size.width - 240) / 2
    val top = (size.height - 240) / 2
    for (y in 0 until 240) for (x in 0 until 240) {
        if (matrix.get(x, y)) frame[(top + y) * size.width + left + x] = 0
    }
    shadowOf(camera).invokePreviewCallback(frame)
}
