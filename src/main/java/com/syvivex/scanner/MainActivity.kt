/*
 * Hosts the main screen: a toolbar used as the action bar without a title, a drawer opened from a
 * custom hamburger icon, and a bottom navigation bar bound to the navigation controller of
 * nav_host_fragment. The drawer and the navigation graph are wired separately: the toggle alone
 * opens the drawer, while the NavController drives the bottom bar and the action bar.
 */
package com.syvivex.scanner

import android.os.Bundle
import android.os.StrictMode
import android.view.Gravity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav_view)

        val navController = findNavController(R.id.nav_host_fragment)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val drawerToggle = ActionBarDrawerToggle(
            this, drawerLayout, myToolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // With the built-in drawer indicator off, the toggle no longer opens the drawer by itself,
        // so the custom icon needs the click listener below to open it from the start edge.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_hamburger)

        drawerToggle.setToolbarNavigationClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }

        drawerLayout.setDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // These five destinations count as top level, so the action bar shows no Up arrow on them.
        // With no openable layout given, navigation does not drive the drawer, and an Up that the
        // controller cannot handle simply returns false.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_scan, R.id.navigation_generate, R.id.navigation_social, R.id.navigation_history, R.id.navigation_settings
            )
        ).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // A VmPolicy built with no detections replaces any earlier VM policy for the whole
        // process, so no VM checks are active after this.
        val policy = StrictMode.VmPolicy.Builder()
            .build()
        StrictMode.setVmPolicy(policy)
    }
}
