/*
 * Robolectric tests of the generate screen, reached through MainActivity's bottom navigation. Each
 * test types into the input and clicks the generate button. It then checks the shown bitmap by
 * decoding it, the saved file, and the rows of history_item_table read with raw SQL. Saving and
 * storing run in the background, so waitUntil advances the main looper until a row appears.
 * freshStorage runs before each test so the Room singleton opens a database in that test's
 * storage.
 */
package com.syvivex.scanner

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.ui.generateqr.GenerateQR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GenerateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storage() = freshStorage()

    /**
     * Reads the created-code table through Room's open helper with plain SQL, so the checks do not
     * depend on the DAO or its LiveData; each row comes back as path, title and date.
     */
    private fun createdRows(): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        HistoryItemRoomDatabase.getDatabase(app).openHelper.readableDatabase
            .query("SELECT qrUri, title, date FROM history_item_table").use {
                while (it.moveToNext()) rows.add(listOf(it.getString(0), it.getString(1), it.getString(2)))
            }
        return rows
    }

    @Test
    fun textBecomesAShownAndSavedCodeStoredOncePerClick() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = show(main, R.id.navigation_generate).requireView()
        view.findViewById<EditText>(R.id.input).setText("generated text")
        view.findViewById<ImageView>(R.id.generateButton).performClick()
        // The row appears only after encoding, saving and the insert have all finished off the
        // main thread.
        waitUntil { createdRows().isNotEmpty() }

        val shown = (view.findViewById<ImageView>(R.id.qr).drawable as BitmapDrawable).bitmap
        assertEquals("generated text", decode(shown))
        assertEquals(View.INVISIBLE, view.findViewById<ProgressBar>(R.id.progressBar).visibility)
        // single() also fails if one click stored more than one row.
        val (path, title, date) = createdRows().single()
        assertTrue(File(path).length() > 0)
        assertEquals("generated text", title)
        // The stored date is the day of the click, written as two-digit day, two-digit month and
        // four-digit year.
        assertEquals(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date()), date)

        show(main, R.id.navigation_history)
        val again = show(main, R.id.navigation_generate) as GenerateQR
        assertEquals("generated text", again.requireView().findViewById<EditText>(R.id.input).text.toString())
        // Shown anew, the screen makes and saves the code once more, but stores no second row.
        waitUntil { again.generateQRViewModel.savedImage.value != path }
        assertEquals(1, createdRows().size)
    }

    @Test
    fun turningTheScreenWhileTheCodeIsMadeStillStoresIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The controller is kept so the activity can be recreated, as on a rotation, while the
        // code is still being made.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val view = show(controller.get(), R.id.navigation_generate).requireView()
        view.findViewById<EditText>(R.id.input).setText("turned text")
        view.findViewById<ImageView>(R.id.generateButton).performClick()
        controller.recreate()
        waitUntil { createdRows().isNotEmpty() }
        assertEquals("turned text", createdRows().single()[1])
    }

    @Test
    fun emptyTextAsksForTextAndSavesNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = show(main, R.id.navigation_generate).requireView()
        // Showing the screen already asked for storage permission; nothing is granted here, so the
        // empty-text path runs without it.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        view.findViewById<ImageView>(R.id.generateButton).performClick()
        assertEquals(app.getString(R.string.generate_enter_text), ShadowToast.getTextOfLatestToast())
        assertEquals(null, view.findViewById<ImageView>(R.id.qr).drawable)
        assertEquals(0, createdRows().size)
    }
}
