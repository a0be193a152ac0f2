package com.syvivex.scanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric as the launcher does, runs it until MainActivity shows, saves a
 * picture of the screen as target/start-screen.png and prints the activity shown.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Shown: ${main.javaClass.name}, screen saved to target/start-screen.png")
    }
}
