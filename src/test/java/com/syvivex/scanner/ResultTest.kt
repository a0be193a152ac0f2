/*
 * Robolectric tests of ResultActivity, which receives scanned text in the "result" extra. It shows
 * the text formatted by type, stores it as a scan, and offers copy, share, save and share-image
 * actions. open builds the activity and waits until progressBar2 is gone, the sign that processing
 * finished. storedScan polls scanned_item_table by title for the stored type and JSON extra.
 * Saving and image sharing need storage permission, which one test grants up front and another
 * grants only when asked.
 */
package com.syvivex.scanner

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.mlkit.vision.barcode.Barcode
import com.syvivex.scanner.data.database.HistoryItemRoomDatabase
import com.syvivex.scanner.utils.ResultActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResultTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storage() = freshStorage()

    private fun open(text: String): ResultActivity {
        val activity = Robolectric.buildActivity(
            ResultActivity::class.java, Intent(app, ResultActivity::class.java).putExtra("result", text)
        ).setup().get()
        // The progress bar going to GONE marks the end of processing for every check that follows.
        waitUntil { activity.findViewById<ProgressBar>(R.id.progressBar2).visibility == View.GONE }
        return activity
    }

    private fun storedScan(text: String): Pair<Int, String> {
        val db = HistoryItemRoomDatabase.getDatabase(app).openHelper.readableDatabase
        var row: Pair<Int, String>? = null
        // The insert lands later, so the query is repeated until a row with this title exists.
        waitUntil {
            db.query("SELECT type, extra FROM scanned_item_table WHERE title = ?", arrayOf(text)).use {
                if (it.moveToFirst()) row = it.getInt(0) to it.getString(1)
            }
            row != null
        }
        return row!!
    }

    private fun browserFor(url: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })

    /**
     * The same preferences file the activity reads the auto-open switch from.
     */
    private fun settings() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Test
    fun showsTheTypedTextAndStoresOneScanForEachType() {
        val wifi = open("WIFI:S:home;T:WPA;P:secret;;")
        // A Wi-Fi code shows name and password on two lines; the security type is not shown but is
        // kept in the stored JSON.
        assertEquals("Name: home\nPassword: secret", wifi.findViewById<TextView>(R.id.resultTextView).text.toString())
        assertEquals(app.getString(R.string.wifi), wifi.findViewById<TextView>(R.id.textView8).text.toString())
        assertEquals(R.drawable.ic_wifi, shadowOf(wifi.findViewById<ImageView>(R.id.webButton).drawable).createdFromResId)
        // The ad view is gone for this result.
        assertEquals(View.GONE, wifi.findViewById<View>(R.id.adView).visibility)
        val (wifiType, extra) = storedScan("WIFI:S:home;T:WPA;P:secret;;")
        assertEquals(Barcode.TYPE_WIFI, wifiType)
        val json = JSONObject(extra)
        assertEquals("home", json.getString("ssid"))
        assertEquals("secret", json.getString("password"))
        assertEquals(Barcode.WiFi.TYPE_WPA, json.getInt("type"))

        val text = open("just some words")
        assertEquals("just some words", text.findViewById<TextView>(R.id.resultTextView).text.toString())
        assertEquals(app.getString(R.string.text), text.findViewById<TextView>(R.id.textView8).text.toString())
        // Plain text stores an empty JSON object as its extra.
        assertEquals(Barcode.TYPE_TEXT to "{}", storedScan("just some words"))
    }

    @Test
    fun aUrlOpensByItselfOnlyWithAutoOpenOn() {
        // Both URLs resolve to an activity, so the only difference between the two opens is the
        // setting.
        browserFor("https://example.com/a")
        browserFor("https://example.com/b")
        val shown = open("https://example.com/a")
        assertEquals("URL: https://example.com/a", shown.findViewById<TextView>(R.id.resultTextView).text.toString())
        assertEquals(Barcode.TYPE_URL, storedScan("https://example.com/a").first)
        // With the setting untouched, opening a URL result starts ACTION_VIEW on its own.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/a", opened.dataString)

        // commit writes at once, so the next activity reads false.
        settings().edit().putBoolean("isAutoURLOpen", false).commit()
        open("https://example.com/b")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun copyShareAndSaveWithStoragePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result = open("just some words")

        // Copy puts the raw text on the clipboard.
        result.findViewById<ImageView>(R.id.copyButton).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("just some words", clipboard.primaryClip!!.getItemAt(0).text.toString())

        result.findViewById<ImageView>(R.id.shareButton).performClick()
        val shareText = shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shareText.action)
        assertEquals("just some words", shareText.getStringExtra(Intent.EXTRA_TEXT))

        result.findViewById<TextView>(R.id.saveTextView).performClick()
        // Saving writes the file on another thread; the toast marks its end, after which exactly
        // one path was handed to the media scanner.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_toast) }
        val saved = File(ShadowMediaScannerConnection.getSavedPaths().single())
        assertTrue(saved.length() > 0)
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)))

        result.findViewById<TextView>(R.id.shareTextView).performClick()
        // The image is produced asynchronously, so the chooser starts only later.
        waitUntil { shadowOf(result).peekNextStartedActivity() != null }
        val shareImage = shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", shareImage.type)
        val image = shareImage.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared through the app's FileProvider rather than as a file path.
        assertEquals("com.syvivex.scanner.provider", image.authority)
    }

    @Test
    fun saveAndShareImageAskForStorageFirstThenCarryOn() {
        val result = open("just some words")
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        // Without permission, saving asks for WRITE_EXTERNAL_STORAGE first instead of writing.
        result.findViewById<TextView>(R.id.saveTextView).performClick()
        val askedToSave = shadowOf(result).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, askedToSave.requestedPermissions[0])
        shadowOf(app).grantPermissions(*storage)
        // Delivering the grant by hand resumes the save that was asked for.
        result.onRequestPermissionsResult(askedToSave.requestCode, storage, granted)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_toast) }

        // Permission is taken away again, so share-image has to ask too.
        shadowOf(app).denyPermissions(*storage)
        result.findViewById<TextView>(R.id.shareTextView).performClick()
        val askedToShare = shadowOf(result).lastRequestedPermission
        // Separate request codes let the result handler tell which action to resume.
        assertTrue(askedToShare.requestCode != askedToSave.requestCode)
        shadowOf(app).grantPermissions(*storage)
        // Clears earlier starts so the peek below sees only what the permission result triggers.
        shadowOf(result).clearNextStartedActivities()
        result.onRequestPermissionsResult(askedToShare.requestCode, storage, granted)
        waitUntil { shadowOf(result).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).nextStartedActivity.action)
    }
}
