/*
 * Follows the launch path from SplashActivity, which finishes after starting MainActivity, into a
 * MainActivity built from that same intent. The bottom navigation is then stepped through all five
 * destinations, ending back on scan. Each time, the test checks the nav controller's destination
 * and that any ad view is hidden. Finally the drawer is opened by tapping the toolbar's first
 * child.
 */
package com.syvivex.scanner

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensMainWithItsFiveScreensAndTheDrawer() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val navController = main.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.navigation_scan, navController.currentDestination!!.id)
        val navView = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        for (id in listOf(R.id.navigation_generate, R.id.navigation_social, R.id.navigation_history,
                R.id.navigation_settings, R.id.navigation_scan)) {
            navView.selectedItemId = id
            // Runs the work posted to the main looper, such as the fragment change, before the
            // destination is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(id, navController.currentDestination!!.id)
            // No ad is ever filled, so the banners stay hidden.
            main.findViewById<View>(R.id.adView)?.let { assertNotEquals(View.VISIBLE, it.visibility) }
        }

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertTrue(!drawer.isDrawerOpen(Gravity.START))
        // The toolbar's first child is tapped as the navigation button.
        toolbar.getChildAt(0).performClick()
        // Robolectric draws no frames, so the drawer's slide is stepped here frame by frame.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // computeScroll moves the drawer's slide one step; 60 steps of 16 ms cover 960 ms.
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START))
    }
}
