/*
 * Checks that the settings screen writes its switches to the "settings" preferences and that the
 * scan screen follows them. All three switches start on, and tapping beep and autofocus stores
 * false for isBeep and isAutofocus while isAutoURLOpen stays true. The switches show those values
 * after going to another screen and back. A later camera scan requests no autofocus and creates no
 * MediaPlayer, yet still starts the result with its text.
 */
package com.syvivex.scanner

import android.Manifest
import android.content.Context
import com.google.android.material.switchmaterial.SwitchMaterial
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun switchesStartOnAreKeptAndTheCameraScanFollowsThem() {
        installCameras()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var view = show(main, R.id.navigation_settings).requireView()
        val switches = listOf(R.id.switch_beep, R.id.switch_autofocus, R.id.switch_auto_url_open)
        assertEquals(listOf(true, true, true), switches.map { view.findViewById<SwitchMaterial>(it).isChecked })

        view.findViewById<SwitchMaterial>(R.id.switch_beep).performClick()
        view.findViewById<SwitchMaterial>(R.id.switch_autofocus).performClick()
        val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // getBoolean defaults to true, so a key that was never written reads as on and only a
        // stored false shows as a change.
        assertEquals(listOf(false, false, true),
            listOf("isBeep", "isAutofocus", "isAutoURLOpen").map { settings.getBoolean(it, true) })

        view = show(main, R.id.navigation_generate).requireView()
        view = show(main, R.id.navigation_settings).requireView()
        assertEquals(listOf(false, false, true), switches.map { view.findViewById<SwitchMaterial>(it).isChecked })

        var beeps = 0
        // Counts the players created from here on; zero at the end means the scan made no beep.
        ShadowMediaPlayer.setCreateListener { _, _ -> beeps++ }
        show(main, R.id.navigation_scan)
        val camera = previewingCamera(main.findViewById<ZXingScannerView>(R.id.zxing_scan))
        assertFalse(shadowOf(camera).hasRequestedAutoFocus())
        // Clears the intents started earlier so that the one read below comes from this scan.
        shadowOf(main).clearNextStartedActivities()
        showToCamera(camera, "quiet scan")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("quiet scan", shadowOf(main).nextStartedActivity.getStringExtra("result"))
        assertEquals(0, beeps)
    }
}
