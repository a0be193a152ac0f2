/*
 * Drives MainActivity's scan screen under Robolectric. The first test follows one camera scan from
 * start to finish: the preview starts with autofocus on the back camera, and the flashlight button
 * turns the scanner's flash on and off. A decoded text then starts ResultActivity with the text in
 * its "result" extra while exactly one MediaPlayer reaches STARTED, and the rotate button brings
 * up the front camera. The second test feeds a refused camera permission to the scan screen and
 * checks for the permission toast, then checks that a pause and resume asks for nothing new.
 */
package com.syvivex.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.widget.ImageView
import com.syvivex.scanner.utils.ResultActivity
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun cameras() = installCameras()

    @Test
    fun cameraScanBeepsAndOpensTheResult() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every player gets a 150 ms clip that prepares with no delay, so the beep can be prepared
        // and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scanner = main.findViewById<ZXingScannerView>(R.id.zxing_scan)
        val camera = previewingCamera(scanner)
        assertTrue(shadowOf(camera).isPreviewing)
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId())

        // Off and torch are declared supported and the flash starts off, set back through the
        // setter, so the flashlight button has a torch mode to turn on.
        camera.parameters = camera.parameters.apply {
            shadowOf(this).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
            flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        main.findViewById<ImageView>(R.id.flashlightButton).performClick()
        assertTrue(scanner.flash)
        main.findViewById<ImageView>(R.id.flashlightButton).performClick()
        assertFalse(scanner.flash)

        showToCamera(camera, "hello camera")
        // The result is not started within the call, so the test waits until an intent is queued.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }

        val result = shadowOf(main).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("hello camera", result.getStringExtra("result"))
        // single() fails on zero or on several players, so this checks that the scan beeps exactly
        // once.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        main.findViewById<ImageView>(R.id.rotateButton).performClick()
        waitUntil { ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT }
    }

    @Test
    fun refusedCameraShowsThePermissionToastAndIsNotAskedAgainOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The request from setup is kept here; getting the same object after resume shows that no
        // second request was made.
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        show(main, R.id.navigation_scan).onRequestPermissionsResult(
            1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.permission), ShadowToast.getTextOfLatestToast())
        // The permission dialog paused the screen; closing it resumes the screen.
        controller.pause().resume()
        assertSame(asked, shadowOf(main).lastRequestedPermission)
    }
}
