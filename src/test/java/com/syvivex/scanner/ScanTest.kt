package com.syvivex.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.syvivex.scanner.utils.ResultActivity
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraPreview
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun cameras() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    private fun scanFragment(main: MainActivity): Fragment =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.first()

    private fun camera(scanner: ZXingScannerView): Camera? {
        val field = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        return (field.get(scanner) as CameraWrapper?)?.mCamera
    }

    @Test
    fun cameraScanBeepsAndOpensTheResult() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scanner = main.findViewById<ZXingScannerView>(R.id.zxing_scan)
        waitUntil { camera(scanner) != null }
        // The device's display surface for the preview appears, which starts the preview.
        val preview = (0 until scanner.childCount).map { scanner.getChildAt(it) }.filterIsInstance<CameraPreview>().single()
        preview.surfaceCreated(preview.holder)
        preview.showCameraPreview()
        assertTrue(shadowOf(camera(scanner)).isPreviewing)
        assertTrue(shadowOf(camera(scanner)).hasRequestedAutoFocus())
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId())

        val camera = camera(scanner)!!
        camera.parameters = camera.parameters.apply {
            shadowOf(this).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
            flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        main.findViewById<ImageView>(R.id.flashlightButton).performClick()
        assertTrue(scanner.flash)
        main.findViewById<ImageView>(R.id.flashlightButton).performClick()
        assertFalse(scanner.flash)

        // A preview frame (NV21: the luminance plane, then the colour plane) showing a QR code.
        val size = camera.parameters.previewSize
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        val matrix = QRCodeWriter().encode("hello camera", BarcodeFormat.QR_CODE, 240, 240)
        val left = (size.width - 240) / 2
        val top = (size.height - 240) / 2
        for (y in 0 until 240) for (x in 0 until 240) {
            if (matrix.get(x, y)) frame[(top + y) * size.width + left + x] = 0
        }
        shadowOf(camera).invokePreviewCallback(frame)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }

        val result = shadowOf(main).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("hello camera", result.getStringExtra("result"))
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        main.findViewById<ImageView>(R.id.rotateButton).performClick()
        waitUntil { ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT }
    }

    @Test
    fun refusedCameraShowsThePermissionToast() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        scanFragment(main).onRequestPermissionsResult(
            1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.permission), ShadowToast.getTextOfLatestToast())
    }
}
