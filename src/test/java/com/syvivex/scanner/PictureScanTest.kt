/*
 * Robolectric tests of scanning a picture. MainActivity's gallery button opens a chooser for image
 * content, and the picked Uri is passed to LoadingActivity. LoadingActivity decodes it, then
 * either opens ResultActivity with the text and its barcode type, or shows a toast and finishes.
 * Native graphics mode gives real pixels to the PNG written and read back.
 */
package com.syvivex.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import com.google.mlkit.vision.barcode.Barcode
import com.syvivex.scanner.utils.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureScanTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The picture is written to the same cache file each time and returned as a file Uri.
     */
    private fun pictureFile(bitmap: Bitmap): Uri {
        val file = File(app.cacheDir, "picture.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun pickedPictureIsDecodedAndShown() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageView>(R.id.galleryButton).performClick()
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)

        val uri = pictureFile(qrBitmap("https://example.com/page"))
        // Delivers the pick to MainActivity as if the chooser had returned it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri))
        val toLoading = shadowOf(main).nextStartedActivity
        assertEquals(LoadingActivity::class.java.name, toLoading.component!!.className)

        // LoadingActivity is built from the very intent MainActivity started, so the extra it
        // reads is the one MainActivity wrote.
        val loading = Robolectric.buildActivity(LoadingActivity::class.java, toLoading).setup().get()
        waitUntil { loading.isFinishing }
        val result = shadowOf(loading).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("https://example.com/page", result.getStringExtra("result"))
        // -1 is the default when the type extra is absent.
        assertEquals(Barcode.TYPE_URL, result.getIntExtra("type", -1))
    }

    @Test
    fun pictureWithoutCodeSaysSoAndCloses() {
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Built directly with the uri extra as a string, without going through MainActivity.
        val loading = Robolectric.buildActivity(LoadingActivity::class.java,
            Intent(app, LoadingActivity::class.java).putExtra("uri", pictureFile(blank).toString())).setup().get()
        waitUntil { loading.isFinishing }
        assertEquals(app.getString(R.string.QRNotFound), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(loading).nextStartedActivity == null)
    }
}
