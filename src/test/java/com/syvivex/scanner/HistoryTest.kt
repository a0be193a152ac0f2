/*
 * Robolectric tests of the history screen, whose tab 0 lists scanned_item_table and tab 1 lists
 * history_item_table. Each test seeds rows through the DAO inside runBlocking before MainActivity
 * is built. It then opens the screen through the bottom navigation and waits for the RecyclerView
 * to lay out rows. It checks what is drawn and, after deletes, the row counts read with raw SQL.
 * Deletes, list updates and image loads arrive asynchronously, so every check follows a waitUntil
 * on the main looper.
 */
package com.syvivex.scanner

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.mlkit.vision.barcode.Barcode
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.data.models.HistoryItem
import com.syvivex.scanner.data.models.ScannedItem
import com.syvivex.scanner.ui.history.HistoryFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getDatabase again and picks up the database opened after
     * freshStorage cleared the singleton.
     */
    private val dao get() = HistoryItemRoomDatabase.getDatabase(app).historyItemDao()

    @Before
    fun storage() = freshStorage()

    /**
     * Only called with the two fixed table names, which are put into the SQL as they stand.
     */
    private fun count(table: String) = HistoryItemRoomDatabase.getDatabase(app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }

    /**
     * A child index stands for a list position only while every row is laid out, which holds for
     * the two or three rows these tests use.
     */
    private fun header(recycler: RecyclerView, row: Int) =
        recycler.getChildAt(row).findViewById<TextView>(R.id.header).text.toString()

    @Test
    fun scannedTabListsNewestFirstDeletesAndRunsTheAction() {
        runBlocking {
            dao.insertScannedItem(ScannedItem("first words", Barcode.TYPE_TEXT, "{}"))
            dao.insertScannedItem(ScannedItem("https://example.com/h", Barcode.TYPE_URL, "{}"))
        }
        // Gives the VIEW intent for the seeded URL an activity to resolve to, so the row's click
        // can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/h")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = show(main, R.id.navigation_history).requireView().findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.childCount == 2 }
        // The URL was inserted second and is listed first.
        assertEquals(listOf("https://example.com/h", "first words"), listOf(header(recycler, 0), header(recycler, 1)))
        val newest = recycler.getChildAt(0)
        assertEquals(app.getString(R.string.type_url), newest.findViewById<TextView>(R.id.subheader).text.toString())
        assertEquals(R.drawable.ic_web, shadowOf(newest.findViewById<ImageView>(R.id.image).drawable).createdFromResId)

        // Clicking a URL row starts ACTION_VIEW on its text, which the shadow application records.
        newest.findViewById<android.view.View>(R.id.scanned_item_layout).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/h", opened.dataString)

        newest.findViewById<ImageView>(R.id.delete_btn).performClick()
        // The table count shows the delete reached the database; the child count shows the list
        // followed it.
        waitUntil { count("scanned_item_table") == 1 && recycler.childCount == 1 }
        assertEquals("first words", header(recycler, 0))
    }

    @Test
    fun createdTabListsSharesDeletesSwitchesToGridAndStaysChosen() {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Each seeded row points at a real PNG of its title's QR code, so the thumbnail and the
        // share have a file to use.
        val images = listOf("older", "newer").map { title ->
            File(folder, "$title.png").also { file -> file.outputStream().use { qrBitmap(title).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        runBlocking {
            dao.insert(HistoryItem(images[0].path, "older", "01.02.2026"))
            dao.insert(HistoryItem(images[1].path, "newer", "03.04.2026"))
        }
        // On a device Picasso's provider starts with the app; Robolectric makes providers on first use.
        app.contentResolver.acquireContentProviderClient("com.syvivex.scanner.com.squareup.picasso")!!.close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var view = show(main, R.id.navigation_history).requireView()
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.childCount == 2 }
        assertEquals(listOf("newer", "older"), listOf(header(recycler, 0), header(recycler, 1)))
        assertEquals("03.04.2026", recycler.getChildAt(0).findViewById<TextView>(R.id.subheader).text.toString())
        // The thumbnail loads asynchronously; share is tapped only once it is in place.
        waitUntil { recycler.getChildAt(0).findViewById<ImageView>(R.id.image).drawable != null }

        recycler.getChildAt(0).findViewById<ImageView>(R.id.share_btn).performClick()
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND, and its stream Uri
        // carries the app's FileProvider authority.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.syvivex.scanner.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        recycler.getChildAt(0).findViewById<ImageView>(R.id.delete_btn).performClick()
        waitUntil { count("history_item_table") == 1 && recycler.childCount == 1 }
        assertEquals("older", header(recycler, 0))

        // The toolbar's change_orientation item switches the list to a three-column grid; idling
        // the looper lets the switch take effect before the span count is read.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.change_orientation, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(3, (recycler.layoutManager as GridLayoutManager).spanCount)
        waitUntil { recycler.childCount == 1 }

        // Leaving for settings and coming back rebuilds the view, so the selected tab and the grid
        // must come from state kept outside it.
        show(main, R.id.navigation_settings)
        view = show(main, R.id.navigation_history).requireView()
        assertEquals(1, view.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
        val again = view.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { again.childCount == 1 }
        assertTrue(again.layoutManager is GridLayoutManager)
    }

    @Test
    fun quickDeleteTapsRemoveTheirOwnRowsOnTheSchemaVersionDeclared() {
        runBlocking {
            for (title in listOf("one", "two", "three")) {
                dao.insertScannedItem(ScannedItem(title, Barcode.TYPE_TEXT, "{}"))
                dao.insert(HistoryItem(File(app.cacheDir, "$title.png").path, title, "01.02.2026"))
            }
        }
        assertEquals(3, HistoryItemRoomDatabase.getDatabase(app).openHelper.readableDatabase.version)
        app.contentResolver.acquireContentProviderClient("com.syvivex.scanner.com.squareup.picasso")!!.close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = show(main, R.id.navigation_history).requireView()
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        for ((tab, table) in listOf(0 to "scanned_item_table", 1 to "history_item_table")) {
            view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)!!.select()
            waitUntil { recycler.childCount == 3 }
            // The buttons are collected before any tap, so later taps still hit the rows first
            // laid out.
            val rows = (0..2).map { recycler.getChildAt(it).findViewById<ImageView>(R.id.delete_btn) }
            // A double tap on the newest row, then a tap on the oldest, before the database answers.
            rows[0].performClick()
            // The repeated tap on the same row must not remove a second item.
            rows[0].performClick()
            rows[2].performClick()
            // The adapter drops the tapped rows at once: three rows minus the newest and the
            // oldest leaves one, which shows the double tap removed only one.
            assertEquals(1, recycler.adapter!!.itemCount)
            waitUntil { count(table) == 1 && recycler.childCount == 1 }
            // Rows are newest first, so the taps hit "three" and "one" and leave "two".
            assertEquals("two", header(recycler, 0))
        }
    }

    @Test
    fun createdRowsChangingWhileTheScannedTabShowsLeaveItsList() {
        runBlocking { dao.insertScannedItem(ScannedItem("scanned words", Barcode.TYPE_TEXT, "{}")) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val history = show(main, R.id.navigation_history) as HistoryFragment
        val view = history.requireView()
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Lets the created tab start observing before the layout switch and the move back to the
        // scanned tab.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.change_orientation, 0)
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // Keeps the created list live, so its change reaches whatever still observes it.
        val created = history.viewModel.allHistoryItems.apply { observeForever { } }
        runBlocking { dao.insert(HistoryItem(File(app.cacheDir, "made.png").path, "made", "01.02.2026")) }
        // A change to the created list arrives while the scanned tab is shown.
        waitUntil { created.value?.size == 1 }
        // The scanned tab must still list its own row, not the created one.
        assertEquals("scanned words", header(view.findViewById(R.id.recycler), 0))
    }
}
